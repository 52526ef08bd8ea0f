package com.garrilio.api.mapper;

import com.garrilio.api.enums.NanoBananaTaskState;
import com.garrilio.api.model.NanoBananaTask;

import java.time.LocalDateTime;
import java.util.List;

import org.apache.ibatis.annotations.Delete;
import org.apache.ibatis.annotations.Insert;
import org.apache.ibatis.annotations.Mapper;
import org.apache.ibatis.annotations.Options;
import org.apache.ibatis.annotations.Param;
import org.apache.ibatis.annotations.Select;
import org.apache.ibatis.annotations.Update;
import org.springframework.stereotype.Repository;

/**
 * Nano Banana任务Mapper接口
 */
@Mapper
@Repository
public interface NanoBananaTaskMapper {
    
    /**
     * 插入任务记录
     * @param task 任务对象
     * @return 影响行数
     */
    @Insert("INSERT INTO nano_banana_task (task_id, model_type, status, input_params, callback_url, created_at, updated_at) " +
            "VALUES (#{taskId}, #{modelType}, #{status}, #{inputParams}, #{callbackUrl}, #{createdAt}, #{updatedAt})")
    @Options(useGeneratedKeys = true, keyProperty = "id")
    int insert(NanoBananaTask task);
    
    /**
     * 根据任务ID查询任务
     * @param taskId 任务ID
     * @return 任务对象
     */
    @Select("SELECT * FROM nano_banana_task WHERE task_id = #{taskId}")
    NanoBananaTask findByTaskId(@Param("taskId") String taskId);
    
    /**
     * 根据ID查询任务
     * @param id 主键ID
     * @return 任务对象
     */
    @Select("SELECT * FROM nano_banana_task WHERE id = #{id}")
    NanoBananaTask findById(@Param("id") Long id);
    
    /**
     * 更新任务状态
     * @param taskId 任务ID
     * @param status 状态
     * @param updatedAt 更新时间
     * @return 影响行数
     */
    @Update("UPDATE nano_banana_task SET status = #{status}, updated_at = #{updatedAt} WHERE task_id = #{taskId}")
    int updateStatus(@Param("taskId") String taskId, 
                    @Param("status") NanoBananaTaskState status, 
                    @Param("updatedAt") LocalDateTime updatedAt);
    
    /**
     * 更新任务结果
     * @param taskId 任务ID
     * @param status 状态
     * @param outputResult 输出结果
     * @param finishedAt 完成时间
     * @param updatedAt 更新时间
     * @return 影响行数
     */
    @Update("UPDATE nano_banana_task SET status = #{status}, output_result = #{outputResult}, " +
            "finished_at = #{finishedAt}, updated_at = #{updatedAt} WHERE task_id = #{taskId}")
    int updateResult(@Param("taskId") String taskId, 
                    @Param("status") NanoBananaTaskState status,
                    @Param("outputResult") String outputResult, 
                    @Param("finishedAt") LocalDateTime finishedAt, 
                    @Param("updatedAt") LocalDateTime updatedAt);
    
    /**
     * 更新任务错误信息
     * @param taskId 任务ID
     * @param status 状态
     * @param errorMessage 错误信息
     * @param finishedAt 完成时间
     * @param updatedAt 更新时间
     * @return 影响行数
     */
    @Update("UPDATE nano_banana_task SET status = #{status}, error_message = #{errorMessage}, " +
            "finished_at = #{finishedAt}, updated_at = #{updatedAt} WHERE task_id = #{taskId}")
    int updateError(@Param("taskId") String taskId, 
                   @Param("status") NanoBananaTaskState status,
                   @Param("errorMessage") String errorMessage, 
                   @Param("finishedAt") LocalDateTime finishedAt, 
                   @Param("updatedAt") LocalDateTime updatedAt);
    
    /**
     * 查询指定状态的任务列表
     * @param status 状态
     * @param limit 限制数量
     * @return 任务列表
     */
    @Select("SELECT * FROM nano_banana_task WHERE status = #{status} ORDER BY created_at DESC LIMIT #{limit}")
    List<NanoBananaTask> findByStatus(@Param("status") NanoBananaTaskState status, @Param("limit") int limit);
    
    /**
     * 查询未完成的任务列表（QUEUING和GENERATING状态）
     * @param since 创建时间大于此值
     * @return 任务列表
     */
    @Select("SELECT * FROM nano_banana_task WHERE status IN ('QUEUING', 'GENERATING') AND created_at > #{since} ORDER BY created_at ASC")
    List<NanoBananaTask> findUnfinishedTasks(@Param("since") LocalDateTime since);
    
    /**
     * 分页查询任务列表
     * @param offset 偏移量
     * @param limit 限制数量
     * @return 任务列表
     */
    @Select("SELECT * FROM nano_banana_task ORDER BY created_at DESC LIMIT #{offset}, #{limit}")
    List<NanoBananaTask> findWithPagination(@Param("offset") int offset, @Param("limit") int limit);
    
    /**
     * 统计总任务数
     * @return 总任务数
     */
    @Select("SELECT COUNT(*) FROM nano_banana_task")
    long countAll();
    
    /**
     * 统计指定状态的任务数
     * @param status 状态
     * @return 任务数
     */
    @Select("SELECT COUNT(*) FROM nano_banana_task WHERE status = #{status}")
    long countByStatus(@Param("status") NanoBananaTaskState status);
    
    /**
     * 删除创建时间早于过期时间的任务
     * @param expireTime 过期时间
     * @return 删除的任务数
     */
    @Delete("DELETE FROM nano_banana_task WHERE created_at < #{expireTime}")
    int deleteExpiredTasks(@Param("expireTime") LocalDateTime expireTime);
}
