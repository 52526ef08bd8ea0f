package com.garrilio.api.service;

import com.garrilio.api.dto.TencentAsrRequest;
import com.garrilio.api.dto.TencentAsrResponse;
import com.garrilio.api.dto.TencentAsrTaskStatus;

/**
 * 腾讯云语音识别服务接口
 */
public interface TencentAsrService {
    
    /**
     * 创建录音文件识别任务（极速版）
     * @param request 请求参数
     * @return 识别结果
     */
    TencentAsrResponse createRecognitionTask(TencentAsrRequest request);
    
    /**
     * 查询识别任务状态
     * @param taskId 任务ID
     * @return 任务状态
     */
    TencentAsrTaskStatus queryTaskStatus(String taskId);
    
    /**
     * 一句话识别
     * @param request 请求参数
     * @return 识别结果
     */
    TencentAsrResponse sentenceRecognition(TencentAsrRequest request);
}
