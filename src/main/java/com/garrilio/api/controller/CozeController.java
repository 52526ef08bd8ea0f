/*
 * Exposes HTTP endpoints under /api/coze that pass request bodies to CozeService and return its
 * results, choosing between a blocking call and an SSE stream from flags in the request. Uploads
 * are first written to a local temporary file, which is handed to the service and then deleted.
 */
package com.garrilio.api.controller;

import com.garrilio.api.dto.coze.CozeBaseResponse;
import com.garrilio.api.dto.coze.CozeChatRequest;
import com.garrilio.api.dto.coze.CozeListMessageRequest;
import com.garrilio.api.dto.coze.CozeRetrieveChatRequest;
import com.garrilio.api.dto.coze.CozeWorkflowRequest;
import com.garrilio.api.service.CozeService;

import io.swagger.v3.oas.annotations.Operation;
import io.swagger.v3.oas.annotations.Parameter;
import io.swagger.v3.oas.annotations.tags.Tag;

import java.io.File;
import java.io.IOException;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.RestController;
import org.springframework.web.multipart.MultipartFile;
import org.springframework.web.servlet.mvc.method.annotation.SseEmitter;

/**
 * Coze API 接口控制器
 */
@RestController
@RequestMapping("/api/coze")
@Tag(name = "扣子coze API", description = "扣子cozeAPI https://www.coze.cn/open/docs/developer_guides/coze_api_overview")
public class CozeController {

    /**
     * The only collaborator; every endpoint delegates to it.
     */
    @Autowired
    private CozeService cozeService;

    @Operation(summary = "发起对话", description = "与 Coze Bot 进行对话，支持流式和非流式返回")
    @PostMapping("/chat")
    public Object chat(@RequestBody CozeChatRequest request) {
        // Boolean.TRUE.equals treats a missing or false stream flag as non-streaming without an
        // unboxing NullPointerException; the Object return type lets Spring write either the
        // SseEmitter or a plain response.
        if (Boolean.TRUE.equals(request.getStream())) {
            return cozeService.chatStream(request);
        } else {
            return cozeService.chat(request);
        }
    }

    @Operation(summary = "执行工作流", description = "触发 Coze 预定义的工作流")
    @PostMapping("/workflow/run")
    public Object runWorkflow(@RequestBody CozeWorkflowRequest request) {
        // 如果传入is_async为true，则走流式接口
        if (Boolean.TRUE.equals(request.getIsAsync())) {
            // An isAsync of true sends the workflow down the streaming path; null or false runs it
            // as a blocking call.
            return cozeService.workflowStream(request);
        }
        return cozeService.workflow(request);
    }

    @Operation(summary = "执行工作流 (流式)", description = "触发 Coze 预定义的工作流并以 SSE 流式返回执行事件")
    @PostMapping("/workflow/stream")
    public SseEmitter runWorkflowStream(@RequestBody CozeWorkflowRequest request) {
        // Always streams, whatever isAsync holds.
        return cozeService.workflowStream(request);
    }

    @Operation(summary = "查看对话详情", description = "根据 Conversation ID 和 Chat ID 查询对话状态和详情")
    @PostMapping("/chat/retrieve")
    public CozeBaseResponse<Object> retrieveChat(@RequestBody CozeRetrieveChatRequest request) {
        return cozeService.retrieveChat(request);
    }

    @Operation(summary = "查看对话消息详情", description = "获取指定对话中的消息列表")
    @PostMapping("/chat/messages/list")
    public CozeBaseResponse<Object> listMessages(@RequestBody CozeListMessageRequest request) {
        return cozeService.listMessages(request);
    }

    @Operation(summary = "上传文件", description = "上传文件到 Coze 平台，获取 file_id 用于后续对话或工作流")
    @PostMapping("/file/upload")
    public CozeBaseResponse<Object> uploadFile(
            @Parameter(description = "待上传的文件", required = true) @RequestParam("file") MultipartFile file)
            throws IOException {
        // 创建一个临时文件来存储上传的内容
        File tempFile = File.createTempFile("coze_upload_", "_" + file.getOriginalFilename());
        // The temp file name ends with the original file name; the finally block deletes it
        // whether the upload returns or throws, so cozeService.uploadFile must finish reading it
        // before returning, and the result of delete is ignored.
        try {
            file.transferTo(tempFile);
            return cozeService.uploadFile(tempFile);
        } finally {
            // 执行完成后删除临时文件
            tempFile.delete();
        }
    }
}
