package com.garrilio.api.mapper;

import com.baomidou.mybatisplus.core.mapper.BaseMapper;
import com.garrilio.api.config.DataSource;
import com.garrilio.api.model.CommunityPost;

import java.util.List;

import org.apache.ibatis.annotations.Insert;
import org.apache.ibatis.annotations.Mapper;
import org.apache.ibatis.annotations.Options;
import org.apache.ibatis.annotations.Param;
import org.apache.ibatis.annotations.Select;
import org.apache.ibatis.annotations.Update;

/**
 * 社区帖子Mapper接口
 */
@Mapper
public interface CommunityPostMapper extends BaseMapper<CommunityPost> {

    /**
     * 根据用户ID查询帖子
     * @param userId 用户ID
     * @return 帖子列表
     */
    @Select("SELECT * FROM v2_community_posts WHERE user_id = #{userId} AND status != 'deleted' ORDER BY created_at DESC")
    @DataSource(name = "shop_msh")
    List<CommunityPost> selectByUserId(@Param("userId") Long userId);

    /**
     * 根据帖子ID查询帖子
     * @param postId 帖子ID
     * @return 帖子信息
     */
    @Select("SELECT * FROM v2_community_posts WHERE post_id = #{postId} AND status != 'deleted'")
    @DataSource(name = "shop_msh")
    CommunityPost selectByPostId(@Param("postId") Long postId);

    /**
     * 根据打卡记录ID查询帖子
     * @param checkInRecordId 打卡记录ID
     * @return 帖子信息
     */
    @Select("SELECT * FROM v2_community_posts WHERE check_in_record_id = #{checkInRecordId} AND status != 'deleted'")
    @DataSource(name = "shop_msh")
    CommunityPost selectByCheckInRecordId(@Param("checkInRecordId") Integer checkInRecordId);

    /**
     * 查询推荐帖子（按推荐分数降序）
     * @param offset 偏移量
     * @param limit 限制数量
     * @return 帖子列表
     */
    @Select("SELECT * FROM v2_community_posts WHERE status = 'published' ORDER BY recommend_score DESC, created_at DESC LIMIT #{offset}, #{limit}")
    @DataSource(name = "shop_msh")
    List<CommunityPost> selectPublishedPosts(@Param("offset") int offset, @Param("limit") int limit);

    /**
     * 插入帖子
     * @param post 帖子信息
     * @return 影响行数
     */
    @Insert("INSERT INTO v2_community_posts(user_id, check_in_record_id, title, content, cover_image, images_json, " +
            "nutrition_data_json, tags_json, like_count, comment_count, collect_count, share_count, view_count, " +
            "quick_checkin_count, ai_video_count, recommend_score, hot_score, status, privacy, audit_status, " +
            "video_url, meal_plan_json, ai_analysis_json, prompt, aspect_ratio, remark, type, created_at, updated_at) " +
            "VALUES(#{userId}, #{checkInRecordId}, #{title}, #{content}, #{coverImage}, #{imagesJson}, " +
            "#{nutritionDataJson}, #{tagsJson}, #{likeCount}, #{commentCount}, #{collectCount}, #{shareCount}, " +
            "#{viewCount}, #{quickCheckinCount}, #{aiVideoCount}, #{recommendScore}, #{hotScore}, #{status}, " +
            "#{privacy}, #{auditStatus}, #{videoUrl}, #{mealPlanJson}, #{aiAnalysisJson}, #{prompt}, " +
            "#{aspectRatio}, #{remark}, #{type}, #{createdAt}, #{updatedAt})")
    @Options(useGeneratedKeys = true, keyProperty = "postId")
    @DataSource(name = "shop_msh")
    int insertPost(CommunityPost post);

    /**
     * 更新帖子视频URL
     * @param postId 帖子ID
     * @param videoUrl 视频URL
     * @return 影响行数
     */
    @Update("UPDATE v2_community_posts SET video_url = #{videoUrl}, updated_at = NOW() WHERE post_id = #{postId}")
    @DataSource(name = "shop_msh")
    int updateVideoUrl(@Param("postId") Long postId, @Param("videoUrl") String videoUrl);

    /**
     * 更新帖子AI分析JSON
     * @param postId 帖子ID
     * @param aiAnalysisJson AI分析JSON
     * @param mealPlanJson 餐计划JSON
     * @return 影响行数
     */
    @Update("UPDATE v2_community_posts SET ai_analysis_json = #{aiAnalysisJson}, meal_plan_json = #{mealPlanJson}, updated_at = NOW() WHERE post_id = #{postId}")
    @DataSource(name = "shop_msh")
    int updateAiAnalysis(@Param("postId") Long postId, @Param("aiAnalysisJson") String aiAnalysisJson, @Param("mealPlanJson") String mealPlanJson);

    /**
     * 删除帖子（软删除）
     * @param postId 帖子ID
     * @return 影响行数
     */
    @Update("UPDATE v2_community_posts SET status = 'deleted', updated_at = NOW() WHERE post_id = #{postId}")
    @DataSource(name = "shop_msh")
    int deleteByPostId(@Param("postId") Long postId);

    /**
     * 增加浏览量
     * @param postId 帖子ID
     * @return 影响行数
     */
    @Update("UPDATE v2_community_posts SET view_count = view_count + 1 WHERE post_id = #{postId}")
    @DataSource(name = "shop_msh")
    int incrementViewCount(@Param("postId") Long postId);
}
