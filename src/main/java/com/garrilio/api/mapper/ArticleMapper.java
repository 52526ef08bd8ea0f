package com.garrilio.api.mapper;

import com.baomidou.mybatisplus.core.mapper.BaseMapper;
import com.garrilio.api.config.DataSource;
import com.garrilio.api.model.Article;

import java.util.Date;
import java.util.List;

import org.apache.ibatis.annotations.Mapper;
import org.apache.ibatis.annotations.Param;
import org.apache.ibatis.annotations.Select;
import org.apache.ibatis.annotations.Update;

/**
 * 文章Mapper接口
 */
@Mapper
public interface ArticleMapper extends BaseMapper<Article> {
    
    /**
     * 根据任务ID查询文章列表
     * @param taskId 任务ID
     * @return 文章列表
     */
    @Select("SELECT * FROM eb_article WHERE task_id = #{taskId}")
    @DataSource(name = "shop_msh")  // 明确指定使用shop_msh数据源
    List<Article> selectByTaskId(@Param("taskId") String taskId);
    
    /**
     * 根据任务ID查询文章列表（jzjg_jxz数据源）
     * @param taskId 任务ID
     * @return 文章列表
     */
    @Select("SELECT * FROM eb_article WHERE task_id = #{taskId}")
    @DataSource(name = "jzjg_jxz")
    List<Article> selectByTaskIdFromJzjgJxz(@Param("taskId") String taskId);
    
    /**
     * 根据任务ID更新视频URL和任务状态
     * @param taskId 任务ID
     * @param videoUrl 视频URL
     * @param taskStatus 任务状态（2:失败）
     * @return 更新记录数
     */
    @Update("UPDATE eb_article SET video_url = #{videoUrl}, status_task = #{taskStatus} WHERE task_id = #{taskId}")
    @DataSource(name = "shop_msh")  // 明确指定使用shop_msh数据源
    int updateVideoUrlAndTaskStatusByTaskId(@Param("taskId") String taskId, @Param("videoUrl") String videoUrl, @Param("taskStatus") Integer taskStatus);
    
    /**
     * 根据任务ID更新视频URL、任务状态和备注
     * @param taskId 任务ID
     * @param videoUrl 视频URL
     * @param taskStatus 任务状态（2:失败）
     * @param remark 备注
     * @return 更新记录数
     */
    @Update("UPDATE eb_article SET video_url = #{videoUrl}, status_task = #{taskStatus}, remark = #{remark} WHERE task_id = #{taskId}")
    @DataSource(name = "shop_msh")  // 明确指定使用shop_msh数据源
    int updateVideoUrlAndTaskStatusAndRemarkByTaskId(@Param("taskId") String taskId, @Param("videoUrl") String videoUrl, @Param("taskStatus") Integer taskStatus, @Param("remark") String remark);
    
    /**
     * 根据创建时间范围查询文章列表
     * @param startTime 开始时间
     * @param endTime 结束时间
     * @return 文章列表
     */
    @Select("SELECT * FROM eb_article WHERE create_time >= #{startTime} AND create_time <= #{endTime}")
    @DataSource(name = "shop_msh")
    List<Article> selectByCreateTimeRange(@Param("startTime") Date startTime, @Param("endTime") Date endTime);
    
    /**
     * 根据用户ID查询文章列表
     * @param uid 用户ID
     * @return 文章列表
     */
    @Select("SELECT * FROM eb_article WHERE uid = #{uid}")
    @DataSource(name = "shop_msh")
    List<Article> selectByUid(@Param("uid") String uid);
    
    /**
     * 根据任务状态查询文章列表
     * @param statusTask 任务状态（2:失败）
     * @return 文章列表
     */
    @Select("SELECT * FROM eb_article WHERE status_task = #{statusTask}")
    @DataSource(name = "shop_msh")
    List<Article> selectByStatusTask(@Param("statusTask") Integer statusTask);
    
    /**
     * 根据标签查询文章列表
     * @param tags 标签（模糊查询）
     * @return 文章列表
     */
    @Select("SELECT * FROM eb_article WHERE tags LIKE CONCAT('%', #{tags}, '%')")
    @DataSource(name = "shop_msh")
    List<Article> selectByTags(@Param("tags") String tags);
    
    /**
     * 根据类型查询文章列表
     * @param type 类型
     * @return 文章列表
     */
    @Select("SELECT * FROM eb_article WHERE type = #{type}")
    @DataSource(name = "shop_msh")
    List<Article> selectByType(@Param("type") Integer type);
    
    /**
     * 根据帖子ID查询文章列表
     * @param postId 帖子ID
     * @return 文章列表
     */
    @Select("SELECT * FROM eb_article WHERE post_id = #{postId}")
    @DataSource(name = "shop_msh")
    List<Article> selectByPostId(@Param("postId") Long postId);
    
    /**
     * 根据打卡记录ID查询文章列表
     * @param checkInRecordId 打卡记录ID
     * @return 文章列表
     */
    @Select("SELECT * FROM eb_article WHERE check_in_record_id = #{checkInRecordId}")
    @DataSource(name = "shop_msh")
    List<Article> selectByCheckInRecordId(@Param("checkInRecordId") Integer checkInRecordId);
    
    /**
     * 查询处理失败的文章列表
     * @return 文章列表
     */
    @Select("SELECT * FROM eb_article WHERE status_task = 2")
    @DataSource(name = "shop_msh")
    List<Article> selectFailedArticles();
}
