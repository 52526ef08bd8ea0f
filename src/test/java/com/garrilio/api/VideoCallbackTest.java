/*
 * Posts video-generation callback JSON to the diet check-in and callback20994 endpoints, then
 * checks the reply text and the rows left behind. kieCallback() builds the payload, and checkIn()
 * seeds an eb_user_sign row keyed by task id with video generation on or off. post() reduces each
 * reply to 'code data-or-message', so a single string comparison covers both. A successful
 * callback is expected to create a post linked to the check-in; the second endpoint also updates a
 * matching eb_article row in shop().
 */
package com.garrilio.api;

import static org.assertj.core.api.Assertions.assertThat;

import java.util.Map;

import org.junit.jupiter.api.Test;

/**
 * J11 饮食打卡视频回调、J13 Kie AI 视频回调
 */
class VideoCallbackTest extends ApiTestBase {

    /**
     * resultJson is JSON nested as a string inside the JSON, hence the doubled escapes; failMsg is
     * filled only when state is 'fail', and the failure replies read it back.
     */
    static String kieCallback(String taskId, String state, String videoUrl) {
        return "{\"code\":200,\"msg\":\"done\",\"data\":{\"taskId\":\"" + taskId + "\",\"model\":\"sora-2-text-to-video\","
                + "\"state\":\"" + state + "\",\"failCode\":\"500\",\"failMsg\":\"" + ("fail".equals(state) ? "内容违规" : "")
                + "\",\"resultJson\":\"{\\\"resultUrls\\\":[\\\"" + videoUrl + "\\\"]}\","
                + "\"createTime\":1765400000000,\"updateTime\":1765400001000,\"completeTime\":1765400002000}}";
    }

    private String post(String url, String json) {
        Map<?, ?> result = rest.postForObject(url, jsonEntity(json), Map.class);
        // Shows data when present and message otherwise, prefixed by the code.
        return result.get("code") + " " + (result.get("data") != null ? result.get("data") : result.get("message"));
    }

    private void checkIn(String taskId, int enableAIVideo) {
        // Fixed uid 501, one photo, score 90 and energy 450.5; the post assertions expect each of
        // these to reappear.
        shop().update("INSERT INTO eb_user_sign(uid, meal_type, photos_json, nutrition_score, actual_energy, task_id, enableAIVideo) "
                + "VALUES (501, 'breakfast', '[\"http://img/b.jpg\"]', 90, 450.5, ?, ?)", taskId, enableAIVideo);
    }

    @Test
    void dietVideoCallbackMakesAVideoPost() {
        String taskId = unique("diet");
        checkIn(taskId, 1);
        String answer = post("/api/diet-checkin/callback/video", kieCallback(taskId, "success", "http://v/diet.mp4"));
        Map<String, Object> post = postForCheckIn(taskId);
        // The reply embeds the id of the post created for this check-in.
        assertThat(answer).isEqualTo("200 饮食打卡视频发布成功，帖子ID: " + post.get("post_id"));
        assertThat(post).containsEntry("type", 2).containsEntry("video_url", "http://v/diet.mp4")
                .containsEntry("images_json", "[\"http://img/b.jpg\"]").containsEntry("cover_image", "http://img/b.jpg")
                .containsEntry("user_id", 501L);
        // Nutrition values from the check-in are serialized into the post's JSON.
        assertThat((String) post.get("nutrition_data_json")).contains("\"actualEnergy\":450.5", "\"nutritionScore\":90");
    }

    @Test
    void dietVideoCallbackRefusals() {
        String off = unique("off");
        checkIn(off, 0);
        String failed = unique("failed");
        checkIn(failed, 1);
        // A body with no data section fails parsing and gives 400; the other refusals still answer
        // 200 with a reason.
        assertThat(post("/api/diet-checkin/callback/video", "{\"code\":200}")).isEqualTo("400 无法解析回调数据");
        assertThat(post("/api/diet-checkin/callback/video", kieCallback("no-such-task", "success", "http://v/x.mp4")))
                .isEqualTo("200 任务ID信息不存在于打卡记录中");
        assertThat(post("/api/diet-checkin/callback/video", kieCallback(off, "success", "http://v/x.mp4")))
                .isEqualTo("200 该打卡记录未启用AI视频生成");
        assertThat(post("/api/diet-checkin/callback/video", kieCallback(failed, "fail", "")))
                .isEqualTo("200 AI视频生成任务失败: 内容违规");
        // Joins posts to check-ins by record id to confirm that neither refused callback created a
        // post.
        assertThat(shop().queryForObject("SELECT COUNT(*) FROM v2_community_posts p JOIN eb_user_sign s "
                + "ON p.check_in_record_id = s.id WHERE s.task_id IN (?, ?)", Integer.class, off, failed)).isZero();
    }

    @Test
    void kieCallbackMarksTheArticleDoneAndPostsTheCheckInVideo() {
        String taskId = unique("kie");
        shop().update("INSERT INTO eb_article(title, task_id, status_task) VALUES ('v', ?, 0)", taskId);
        checkIn(taskId, 1);
        String answer = post("/api/kieai/callback20994", kieCallback(taskId, "success", "http://v/k.mp4"));
        // The article goes from status_task 0 to 1 and takes the first result URL.
        assertThat(shop().queryForMap("SELECT video_url, status_task FROM eb_article WHERE task_id = ?", taskId))
                .containsEntry("video_url", "http://v/k.mp4").containsEntry("status_task", 1);
        assertThat(answer).isEqualTo("200 饮食打卡视频发布成功，帖子ID: " + postForCheckIn(taskId).get("post_id"));

        // 没有文章记录的打卡视频任务同样发帖
        String noArticle = unique("kiena");
        checkIn(noArticle, 1);
        assertThat(post("/api/kieai/callback20994", kieCallback(noArticle, "success", "http://v/na.mp4")))
                .isEqualTo("200 饮食打卡视频发布成功，帖子ID: " + postForCheckIn(noArticle).get("post_id"));
        assertThat(postForCheckIn(noArticle)).containsEntry("video_url", "http://v/na.mp4");
    }

    @Test
    void kieCallbackMarksAFailedArticleAndReadsBothDatabases() {
        String taskId = unique("kief");
        shop().update("INSERT INTO eb_article(title, task_id, status_task) VALUES ('v', ?, 0)", taskId);
        // No check-in exists for this task, so the reply is the missing-check-in message, yet the
        // article is still marked status_task 2 with failMsg as its remark.
        assertThat(post("/api/kieai/callback20994", kieCallback(taskId, "fail", "")))
                .isEqualTo("200 任务ID信息不存在于打卡记录中");
        assertThat(shop().queryForMap("SELECT status_task, remark FROM eb_article WHERE task_id = ?", taskId))
                .containsEntry("status_task", 2).containsEntry("remark", "内容违规");

        assertThat(post("/api/kieai/callback20994", kieCallback("no-such-task", "success", "http://v/n.mp4")))
                .isEqualTo("200 任务ID信息不存在于打卡记录中");
        String onlyInJzjg = unique("jz");
        // The article exists only in jzjg(); with no check-in row, the reply is the same
        // missing-check-in message.
        jzjg().update("INSERT INTO eb_article(title, task_id, cid) VALUES ('j', ?, '742')", onlyInJzjg);
        assertThat(post("/api/kieai/callback20994", kieCallback(onlyInJzjg, "success", "http://v/j.mp4")))
                .isEqualTo("200 任务ID信息不存在于打卡记录中");
    }
}
