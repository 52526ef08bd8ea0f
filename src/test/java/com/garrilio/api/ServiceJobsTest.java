/*
 * Calls the service beans directly against the databases reached through shop() and jzjg(), with
 * no HTTP layer in between. Each test seeds rows with raw SQL or a service save method. It then
 * reads them back through the service's finders, updates and deletes. Where a delete is soft, a
 * direct SQL query confirms the row is still there. Keys come from unique() and uniqueInt(), so
 * rows from earlier runs or other tests rarely match the same filter.
 */
package com.garrilio.api;

import static org.assertj.core.api.Assertions.assertThat;

import com.garrilio.api.model.Article;
import com.garrilio.api.model.CommunityComment;
import com.garrilio.api.model.CommunityFollow;
import com.garrilio.api.model.CommunityInteraction;
import com.garrilio.api.model.CommunityPost;
import com.garrilio.api.model.UserIntegralRecord;
import com.garrilio.api.model.UserPoints;
import com.garrilio.api.model.UserSign;
import com.garrilio.api.service.ArticleService;
import com.garrilio.api.service.CommunityCommentService;
import com.garrilio.api.service.CommunityFollowService;
import com.garrilio.api.service.CommunityInteractionService;
import com.garrilio.api.service.CommunityPostService;
import com.garrilio.api.service.UserIntegralRecordService;
import com.garrilio.api.service.UserPointsService;
import com.garrilio.api.service.UserSignService;

import java.math.BigDecimal;
import java.util.Date;
import java.util.concurrent.ThreadLocalRandom;

import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;

/**
 * J20-J26：没有控制器的服务调用，直接通过 Spring Bean 读写 MariaDB
 */
class ServiceJobsTest extends ApiTestBase {

    /**
     * Injected from the Spring context that ApiTestBase starts; each test calls these directly
     * instead of going through a controller.
     */
    @Autowired private ArticleService articleService;
    @Autowired private CommunityPostService postService;
    @Autowired private CommunityCommentService commentService;
    @Autowired private CommunityFollowService followService;
    @Autowired private CommunityInteractionService interactionService;
    @Autowired private UserPointsService pointsService;
    @Autowired private UserIntegralRecordService integralService;
    @Autowired private UserSignService signService;

    /**
     * Draws a random int in [100000, 1000000000), upper bound exclusive, for user, post, type and
     * check-in keys. Filters then mostly pick up only the rows this test wrote, so exact-count
     * assertions such as hasSize(1) lean on the range being wide.
     */
    private static int uniqueInt() {
        return ThreadLocalRandom.current().nextInt(100_000, 1_000_000_000);
    }

    @Test
    void articleServiceQueriesAndUpdatesTheRightDatabase() {
        // The same task id is written to both databases below, so the finders and the update can
        // be checked for which copy they touch.
        String taskId = unique("svc"), uid = unique("u"), tag = unique("t");
        int type = uniqueInt(), checkIn = uniqueInt();
        long postId = uniqueInt();
        // The shop() row fills every filter column; tags is stored as 'x,<tag>', so listByTags is
        // expected to find a tag that sits after a comma, not only at the start.
        shop().update("INSERT INTO eb_article(title, task_id, uid, tags, type, status_task, post_id, check_in_record_id) "
                + "VALUES ('s', ?, ?, ?, ?, 2, ?, ?)", taskId, uid, "x," + tag, type, postId, checkIn);
        // The jzjg() copy has only a title and task id; listByTaskId returning just 's' shows the
        // finders read the shop() copy.
        jzjg().update("INSERT INTO eb_article(title, task_id) VALUES ('j', ?)", taskId);

        assertThat(articleService.listByTaskId(taskId)).extracting(Article::getTitle).containsExactly("s");
        assertThat(articleService.listByUid(uid)).hasSize(1);
        assertThat(articleService.listByTags(tag)).hasSize(1);
        assertThat(articleService.listByType(type)).hasSize(1);
        assertThat(articleService.listByPostId(postId)).hasSize(1);
        assertThat(articleService.listByCheckInRecordId(checkIn)).hasSize(1);
        // status_task 2 is seeded here, and listFailedArticles is expected to include it too;
        // other rows may share that status, hence contains rather than an exact match.
        assertThat(articleService.listByStatusTask(2)).extracting(Article::getTaskId).contains(taskId);
        assertThat(articleService.listFailedArticles()).extracting(Article::getTaskId).contains(taskId);
        // An empty Article is expected to be rejected with false.
        assertThat(articleService.createTaskAndRecordArticle(new Article())).isFalse();

        // The update writes video_url to the jzjg() row only; the shop() row read next stays null.
        assertThat(articleService.updateArticleRecordInfo(taskId, "http://v/1.mp4")).isTrue();
        assertThat(jzjg().queryForObject("SELECT video_url FROM eb_article WHERE task_id = ?", String.class, taskId))
                .isEqualTo("http://v/1.mp4");
        assertThat(shop().queryForObject("SELECT video_url FROM eb_article WHERE task_id = ?", String.class, taskId))
                .isNull();
    }

    @Test
    void communityPostLifecycleWithSoftDelete() {
        long userId = uniqueInt();
        CommunityPost post = new CommunityPost();
        post.setUserId(userId);
        post.setCheckInRecordId(uniqueInt());
        post.setTitle("p");
        post.setStatus("published");
        // A large score so this post is expected alone on page 1 of size 1 in listPublishedPosts,
        // ahead of other published rows.
        post.setRecommendScore(new BigDecimal("99999"));
        post.setCreatedAt(new Date());
        assertThat(postService.savePost(post)).isTrue();
        // savePost fills the generated post id back into the object; every later lookup keys on
        // it.
        Long postId = post.getPostId();
        assertThat(postId).isNotNull();

        assertThat(postService.listByUserId(userId)).extracting(CommunityPost::getPostId).containsExactly(postId);
        assertThat(postService.getByCheckInRecordId(post.getCheckInRecordId()).getPostId()).isEqualTo(postId);
        assertThat(postService.listPublishedPosts(1, 1)).extracting(CommunityPost::getPostId).containsExactly(postId);

        // Both updates are read back together through getByPostId to confirm each column was
        // written.
        assertThat(postService.updateVideoUrl(postId, "http://v/p.mp4")).isTrue();
        assertThat(postService.updateAiAnalysis(postId, "{\"a\":1}", "{\"m\":1}")).isTrue();
        CommunityPost read = postService.getByPostId(postId);
        assertThat(read.getVideoUrl()).isEqualTo("http://v/p.mp4");
        assertThat(read.getAiAnalysisJson()).isEqualTo("{\"a\":1}");
        assertThat(read.getMealPlanJson()).isEqualTo("{\"m\":1}");

        // The delete is soft: the service finders stop returning the post, but the row remains
        // with status 'deleted', as the raw SQL below shows.
        assertThat(postService.deleteByPostId(postId)).isTrue();
        assertThat(postService.getByPostId(postId)).isNull();
        assertThat(postService.listByUserId(userId)).isEmpty();
        assertThat(shop().queryForObject("SELECT status FROM v2_community_posts WHERE post_id = ?", String.class, postId))
                .isEqualTo("deleted");
    }

    @Test
    void postsAreMadeFromACheckIn() {
        // The check-in is built in memory only; the two create methods turn it into posts without
        // it being saved first.
        UserSign sign = new UserSign();
        sign.setId(uniqueInt());
        sign.setUid(7);
        sign.setMealType("lunch");
        sign.setNotes("少油");
        sign.setNutritionScore(88);
        sign.setComplianceRate(new BigDecimal("92.5"));
        sign.setActualProtein(new BigDecimal("30.5"));
        sign.setPhotosJson("[\"http://img/1.jpg\",\"http://img/2.jpg\"]");

        // Video variant: type 2 and a title from the lunch meal type. Content lists the notes and
        // score, the cover is the first URL in photosJson, and the nutrition figures are
        // serialized to JSON.
        CommunityPost video = postService.createPostFromSignWithVideo(sign, "http://v/s.mp4");
        CommunityPost read = postService.getByPostId(video.getPostId());
        assertThat(read.getType()).isEqualTo(2);
        assertThat(read.getTitle()).isEqualTo("午餐打卡分享");
        assertThat(read.getContent()).contains("备注：少油", "营养评分：88分");
        assertThat(read.getCoverImage()).isEqualTo("http://img/1.jpg");
        assertThat(read.getVideoUrl()).isEqualTo("http://v/s.mp4");
        assertThat(read.getNutritionDataJson()).contains("\"actualProtein\":30.5");

        // Analysis variant with a null third argument: type 1, its own title, content with the
        // compliance rate followed by a percent sign, and the analysis JSON stored as given.
        CommunityPost analysis = postService.createPostFromSignWithAnalysis(sign, "{\"score\":88}", null);
        read = postService.getByPostId(analysis.getPostId());
        assertThat(read.getType()).isEqualTo(1);
        assertThat(read.getTitle()).isEqualTo("午餐营养分析");
        assertThat(read.getContent()).contains("达标率：92.5%");
        assertThat(read.getAiAnalysisJson()).isEqualTo("{\"score\":88}");
    }

    @Test
    void commentsWithRepliesAndSoftDelete() {
        String uid = unique("c");
        int postId = uniqueInt();
        CommunityComment comment = new CommunityComment();
        comment.setUid(uid);
        comment.setPostId(postId);
        // Parent id 0 marks a top-level comment; listByPostId returns only these, so the reply
        // saved later is left out.
        comment.setParentId(0);
        comment.setContent("first");
        comment.setLikeCount(0);
        comment.setStatus(0);
        comment.setCreateTime(new Date());
        assertThat(commentService.saveComment(comment)).isTrue();
        // The id is read via listByUid because only one row exists for this uid at that point.
        Integer id = commentService.listByUid(uid).get(0).getId();
        // The same object is saved again with the first comment as parent; this inserts a second
        // row rather than updating, which the final COUNT of 2 confirms.
        comment.setParentId(id);
        comment.setContent("reply");
        commentService.saveComment(comment);

        assertThat(commentService.listByPostId(postId)).extracting(CommunityComment::getContent).containsExactly("first");
        assertThat(commentService.listRepliesByPostIdAndParentId(postId, id))
                .extracting(CommunityComment::getContent).containsExactly("reply");

        // The edit persists likeCount as well as content.
        CommunityComment first = commentService.getById(id);
        first.setContent("edited");
        first.setLikeCount(3);
        assertThat(commentService.updateComment(first)).isTrue();
        assertThat(commentService.getById(id).getLikeCount()).isEqualTo(3);

        // deleteById hides the top-level comment but leaves its reply visible; deleteByPostId then
        // hides the reply too. Both rows stay in the table, so the raw COUNT remains 2.
        assertThat(commentService.deleteById(id)).isTrue();
        assertThat(commentService.getById(id)).isNull();
        assertThat(commentService.listByUid(uid)).extracting(CommunityComment::getContent).containsExactly("reply");
        assertThat(commentService.deleteByPostId(postId)).isTrue();
        assertThat(commentService.listByUid(uid)).isEmpty();
        assertThat(shop().queryForObject("SELECT COUNT(*) FROM v2_community_comments WHERE uid = ?", Integer.class, uid))
                .isEqualTo(2);
    }

    @Test
    void followAndUnfollow() {
        String follower = unique("f"), followed = unique("g");
        // One follow object is saved twice with a different followed uid, giving two rows for the
        // same follower.
        CommunityFollow follow = new CommunityFollow();
        follow.setFollowerUid(follower);
        follow.setFollowedUid(followed);
        follow.setCreateTime(new Date());
        assertThat(followService.saveFollow(follow)).isTrue();
        follow.setFollowedUid(followed + "b");
        followService.saveFollow(follow);

        assertThat(followService.listByFollowerUid(follower)).hasSize(2);
        assertThat(followService.listByFollowedUid(followed)).extracting(CommunityFollow::getFollowerUid).containsExactly(follower);
        // The id of the first pair is kept so that the pair delete can be checked by id
        // afterwards.
        Integer id = followService.getByFollowerAndFollowedUid(follower, followed).getId();
        assertThat(followService.getById(id).getFollowedUid()).isEqualTo(followed);

        assertThat(followService.deleteByFollowerAndFollowedUid(follower, followed)).isTrue();
        assertThat(followService.getById(id)).isNull();
        // After the pair delete, the remaining row is the one with the 'b' suffix; deleting it by
        // id empties the follower's list.
        Integer other = followService.listByFollowerUid(follower).get(0).getId();
        assertThat(followService.deleteById(other)).isTrue();
        assertThat(followService.listByFollowerUid(follower)).isEmpty();
    }

    @Test
    void interactionsSaveUpdateAndDelete() {
        String uid = unique("i");
        int postId = uniqueInt();
        CommunityInteraction like = new CommunityInteraction();
        like.setUid(uid);
        like.setPostId(postId);
        like.setInteractionType(1);
        // Saving the same object twice with types 1 and 2 yields two rows for the same uid and
        // post.
        assertThat(interactionService.saveInteraction(like)).isTrue();
        like.setInteractionType(2);
        interactionService.saveInteraction(like);

        assertThat(interactionService.listByUid(uid)).hasSize(2);
        assertThat(interactionService.listByPostIdAndType(postId, 1)).hasSize(1);
        CommunityInteraction found = interactionService.getByUidAndPostIdAndType(uid, postId, 1);
        // The type 1 row becomes type 3, so after the type 2 delete the id delete removes the last
        // row.
        found.setInteractionType(3);
        assertThat(interactionService.updateInteraction(found)).isTrue();
        assertThat(interactionService.getById(found.getId()).getInteractionType()).isEqualTo(3);

        assertThat(interactionService.deleteByUidAndPostIdAndType(uid, postId, 2)).isTrue();
        assertThat(interactionService.deleteById(found.getId())).isTrue();
        assertThat(interactionService.listByUid(uid)).isEmpty();
    }

    @Test
    void pointsAndIntegralRecords() {
        String uid = unique("p");
        UserPoints points = new UserPoints();
        points.setUid(uid);
        points.setTotalPoints(10);
        points.setAvailablePoints(8);
        points.setFrozenPoints(2);
        // The points row is created, found by uid, changed and removed by uid; the integral record
        // below reuses the uid in a separate table.
        assertThat(pointsService.saveUserPoints(points)).isTrue();
        UserPoints read = pointsService.getByUid(uid);
        read.setAvailablePoints(5);
        assertThat(pointsService.updateUserPoints(read)).isTrue();
        assertThat(pointsService.getById(read.getId()).getAvailablePoints()).isEqualTo(5);
        assertThat(pointsService.deleteByUid(uid)).isTrue();
        assertThat(pointsService.getByUid(uid)).isNull();

        UserIntegralRecord record = new UserIntegralRecord();
        record.setUid(uid);
        record.setType(1);
        record.setTitle("签到");
        record.setIntegral(5);
        record.setBalance(15);
        assertThat(integralService.saveRecord(record)).isTrue();
        // Only one record exists for this uid, so index 0 is the row just saved.
        UserIntegralRecord saved = integralService.listByUid(uid).get(0);
        saved.setMark("补签");
        assertThat(integralService.updateRecord(saved)).isTrue();
        assertThat(integralService.getById(saved.getId()).getMark()).isEqualTo("补签");
        assertThat(integralService.deleteById(saved.getId())).isTrue();
        assertThat(integralService.listByUid(uid)).isEmpty();
    }

    @Test
    void checkInRecords() {
        int uid = uniqueInt();
        String taskId = unique("sign");
        UserSign sign = new UserSign();
        sign.setUid(uid);
        sign.setMealType("dinner");
        // createDay is a plain string that getByUidAndDate matches exactly, so the following day's
        // string finds nothing.
        sign.setCreateDay("2026-12-01");
        sign.setCreateTime(new Date());
        sign.setTaskId(taskId);
        sign.setEnableAIVideo(1);
        assertThat(signService.saveRecord(sign)).isTrue();

        assertThat(signService.listByUid(uid)).hasSize(1);
        UserSign read = signService.getByTaskId(taskId);
        assertThat(read.getEnableAIVideo()).isEqualTo(1);
        assertThat(signService.getByUidAndDate(uid, "2026-12-01").getId()).isEqualTo(read.getId());
        assertThat(signService.getByUidAndDate(uid, "2026-12-02")).isNull();

        // Setting the recognition status is expected to stamp the recognition time as well.
        assertThat(signService.updateAiRecognitionStatus(read.getId(), "done")).isTrue();
        UserSign updated = signService.getById(read.getId());
        assertThat(updated.getAiRecognitionStatus()).isEqualTo("done");
        assertThat(updated.getAiRecognitionTime()).isNotNull();
        assertThat(signService.deleteById(read.getId())).isTrue();
        assertThat(signService.getById(read.getId())).isNull();
    }
}
