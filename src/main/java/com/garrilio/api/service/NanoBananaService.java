package com.garrilio.api.service;

import com.garrilio.api.dto.CreateTaskResponse;
import com.garrilio.api.dto.NanoBananaRequest;
import com.garrilio.api.dto.QueryTaskResponse;
import com.garrilio.api.dto.TextToImageInput;
import com.garrilio.api.model.NanoBananaTask;

import java.util.List;

/**
 * Nano Banana服务类
 */
public interface NanoBananaService {
    
    /**
     * 创建Nano Banana文本转图像任务
     * @param request 请求参数
     * @return 创建任务响应
     */
    CreateTaskResponse createTextToImageTask(NanoBananaRequest request);
    
    /**
     * 创建Nano Banana文本转图像任务
     * @param input 输入参数
     * @param callbackUrl 回调地址
     * @return 创建任务响应
     */
    CreateTaskResponse createTextToImageTask(TextToImageInput input, String callbackUrl);
    
    /**
     * 创建Nano Banana图像编辑任务
     * @param uid 用户ID
     * @param nickname 用户昵称
     * @param tenantId 租户ID
     * @param title 标题
     * @param prompt 编辑指令
     * @param uploadedImageUrls 已上传的图片URL列表
     * @param outputFormat 输出格式
     * @param imageSize 图像尺寸比例
     * @param callBackUrl 回调地址
     * @param apiKey API密钥
     * @param model 模型
     * @param aspectRatio 宽高比
     * @param resolution 分辨率
     * @return 文章ID
     */
    String createImageEditTask(String uid, String nickname, String tenantId, 
                              String title, String prompt, 
                              String[] uploadedImageUrls, String outputFormat, 
                              String imageSize, String callBackUrl, String apiKey,
                              String model, String aspectRatio,
                              String resolution);
    
    /**
     * 查询任务状态
     * @param taskId 任务ID
     * @return 查询任务响应
     */
    QueryTaskResponse queryTask(String taskId);
    
    /**
     * 等待任务完成
     * @param taskId 任务ID
     * @param maxWaitTimeMs 最大等待时间(毫秒)
     * @return 最终任务状态
     */
    QueryTaskResponse waitForTaskCompletion(String taskId, long maxWaitTimeMs);
    
    /**
     * 处理任务回调
     * @param taskId 任务ID
     * @param response 回调响应
     */
    void handleTaskCallback(String taskId, QueryTaskResponse response);
    
    /**
     * 根据任务ID获取任务记录
     * @param taskId 任务ID
     * @return 任务记录
     */
    NanoBananaTask getTaskById(String taskId);
    
    /**
     * 获取任务列表（分页）
     * @param page 页码
     * @param size 每页大小
     * @return 任务列表
     */
    List<NanoBananaTask> getTaskList(int page, int size);
    
    /**
     * 重试失败的任务
     * @param taskId 任务ID
     * @return 新的任务响应
     */
    CreateTaskResponse retryTask(String taskId);
    
    /**
     * 取消任务
     * @param taskId 任务ID
     * @return 是否成功
     */
    boolean cancelTask(String taskId);
    
    /**
     * 清理过期任务
     * @param days 保留天数
     * @return 清理的任务数
     */
    int cleanExpiredTasks(int days);
}
