package com.garrilio.api.service;

import com.garrilio.api.dto.coze.CozeBaseResponse;
import com.garrilio.api.dto.coze.CozeChatRequest;
import com.garrilio.api.dto.coze.CozeListMessageRequest;
import com.garrilio.api.dto.coze.CozeRetrieveChatRequest;
import com.garrilio.api.dto.coze.CozeWorkflowRequest;

import java.io.File;

import org.springframework.web.servlet.mvc.method.annotation.SseEmitter;

/**
 * Coze API 服务接口
 * 提供与 Coze API 的交互功能，包括对话、工作流、文件上传等
 */
public interface CozeService {
    
    /**
     * 非流式对话接口
     * 
     * @param request 对话请求
     * @return 对话响应
     */
    CozeBaseResponse<Object> chat(CozeChatRequest request);
    
    /**
     * 流式对话接口
     * 
     * @param request 对话请求
     * @return 流式响应
     */
    SseEmitter chatStream(CozeChatRequest request);
    
    /**
     * 非流式工作流执行接口
     * 
     * @param request 工作流请求
     * @return 工作流执行结果
     */
    CozeBaseResponse<Object> workflow(CozeWorkflowRequest request);
    
    /**
     * 流式工作流执行接口
     * 
     * @param request 工作流请求
     * @return 流式响应
     */
    SseEmitter workflowStream(CozeWorkflowRequest request);
    
    /**
     * 检索对话详情
     * 
     * @param request 检索对话请求
     * @return 对话详情
     */
    CozeBaseResponse<Object> retrieveChat(CozeRetrieveChatRequest request);
    
    /**
     * 查看对话消息详情
     * 
     * @param request 查看消息请求
     * @return 消息详情
     */
    CozeBaseResponse<Object> listMessages(CozeListMessageRequest request);
    
    /**
     * 上传文件
     * 
     * @param file 文件
     * @return 上传结果
     */
    CozeBaseResponse<Object> uploadFile(File file);
}
