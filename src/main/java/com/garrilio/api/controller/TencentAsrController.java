/*
 * Exposes HTTP endpoints under /api/tencent/asr that pass speech-recognition requests to
 * TencentAsrService and wrap every outcome in a ResponseResult. The create-task and sentence
 * endpoints first require a non-empty URL or non-empty data. They then delegate and turn the
 * service's error code into a success or a failure. The status query follows the same path, keyed
 * by a task id taken from the URL path. Every service-calling handler catches any exception and
 * answers with code 500. The health endpoint returns a fixed string, and the config check probes
 * the service with a dummy request and inspects the exception text.
 */
package com.garrilio.api.controller;

import com.garrilio.api.dto.ResponseResult;
import com.garrilio.api.dto.TencentAsrRequest;
import com.garrilio.api.dto.TencentAsrResponse;
import com.garrilio.api.dto.TencentAsrTaskStatus;
import com.garrilio.api.service.TencentAsrService;

import io.swagger.v3.oas.annotations.Operation;
import io.swagger.v3.oas.annotations.Parameter;
import io.swagger.v3.oas.annotations.media.Content;
import io.swagger.v3.oas.annotations.media.Schema;
import io.swagger.v3.oas.annotations.responses.ApiResponse;
import io.swagger.v3.oas.annotations.responses.ApiResponses;
import io.swagger.v3.oas.annotations.tags.Tag;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.validation.annotation.Validated;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RestController;

/**
 * 腾讯云语音识别控制器
 * 提供录音文件识别、短语音识别等功能
 */
@RestController
@RequestMapping("/api/tencent/asr")
@Tag(name = "腾讯云语音识别接口", description = "腾讯云语音识别API接口调用")
public class TencentAsrController {

    private static final Logger logger = LoggerFactory.getLogger(TencentAsrController.class);

    /**
     * The one collaborator, injected by Spring; the controller keeps no other state between
     * requests.
     */
    @Autowired
    private TencentAsrService asrService;

    /**
     * 创建录音文件识别任务
     * 适用于长音频文件（异步识别）
     *
     * @param request 识别请求参数（URL 或 Base64 数据）
     * @return 任务 ID
     */
    @PostMapping("/create-task")
    @Operation(
            summary = "创建录音文件识别任务",
            description = "创建语音识别任务，适用于长音频文件（异步识别）"
    )
    @ApiResponses(value = {
        @ApiResponse(responseCode = "200", description = "创建成功", 
                content = @Content(schema = @Schema(implementation = TencentAsrResponse.class))),
        @ApiResponse(responseCode = "400", description = "参数错误", content = @Content),
        @ApiResponse(responseCode = "500", description = "创建失败", content = @Content)
    })
    public ResponseResult<TencentAsrResponse> createRecognitionTask(
            @Parameter(description = "识别请求参数", required = true)
            @RequestBody @Validated TencentAsrRequest request) {
        // The whole body sits in a try so no exception reaches the caller; any failure becomes
        // fail(500, ...).
        try {
            // Only the URL is logged, so a request that carries just Base64 data logs a null or
            // empty URL.
            logger.info("创建录音文件识别任务，URL: {}", request.getUrl());

            // 参数校验
            if ((request.getUrl() == null || request.getUrl().isEmpty()) 
                    && (request.getData() == null || request.getData().isEmpty())) {
                // Either field on its own is enough, and an empty string counts as absent: url ""
                // with data null gives 400, while url "" with data "abc" goes on to the service.
                return ResponseResult.fail(400, "音频URL或音频数据不能为空");
            }

            TencentAsrResponse response = asrService.createRecognitionTask(request);

            // Only a code of exactly 0 counts as success. Any other code, say 4001, is passed
            // through as fail(4001, errorMsg), so the service's code becomes the result code.
            if (response.getErrorCode() == 0) {
                return ResponseResult.success(response);
            } else {
                return ResponseResult.fail(response.getErrorCode(), response.getErrorMsg());
            }
        } catch (Exception e) {
            logger.error("创建录音文件识别任务失败", e);
            // The exception text is appended to the prefix: a message "timeout" yields "创建识别任务失败:
            // timeout".
            return ResponseResult.fail(500, "创建识别任务失败: " + e.getMessage());
        }
    }

    /**
     * 查询识别任务状态
     * 根据任务 ID 查询识别任务的状态和结果
     *
     * @param taskId 任务 ID
     * @return 任务详细信息
     */
    @GetMapping("/query-status/{taskId}")
    @Operation(
            summary = "查询识别任务状态",
            description = "根据任务ID查询语音识别任务的状态和结果"
    )
    @ApiResponses(value = {
        @ApiResponse(responseCode = "200", description = "查询成功", 
                content = @Content(schema = @Schema(implementation = TencentAsrTaskStatus.class))),
        @ApiResponse(responseCode = "400", description = "参数错误", content = @Content),
        @ApiResponse(responseCode = "500", description = "查询失败", content = @Content)
    })
    public ResponseResult<TencentAsrTaskStatus> queryTaskStatus(
            @Parameter(description = "任务ID", required = true, example = "1234567890")
            @PathVariable("taskId") String taskId) {
        try {
            logger.info("查询识别任务状态，TaskId: {}", taskId);

            // 参数校验
            if (taskId == null || taskId.isEmpty()) {
                // Rejects an empty id before any service call is made.
                return ResponseResult.fail(400, "任务ID不能为空");
            }

            TencentAsrTaskStatus status = asrService.queryTaskStatus(taskId);

            // Unlike the create and sentence handlers, a null error code is treated the same as 0,
            // so a status with no code set is returned as success.
            if (status.getErrorCode() == null || status.getErrorCode() == 0) {
                return ResponseResult.success(status);
            } else {
                return ResponseResult.fail(status.getErrorCode(), status.getErrorMsg());
            }
        } catch (Exception e) {
            logger.error("查询识别任务状态失败", e);
            return ResponseResult.fail(500, "查询任务状态失败: " + e.getMessage());
        }
    }

    /**
     * 一句话识别
     * 适用于 60 秒以内的短音频（同步识别）
     *
     * @param request 识别请求参数（URL 或 Base64 数据）
     * @return 识别结果
     */
    @PostMapping("/sentence-recognition")
    @Operation(
            summary = "一句话识别",
            description = "对60秒以内的短音频进行识别（同步识别，直接返回结果）"
    )
    @ApiResponses(value = {
        @ApiResponse(responseCode = "200", description = "识别成功", 
                content = @Content(schema = @Schema(implementation = TencentAsrResponse.class))),
        @ApiResponse(responseCode = "400", description = "参数错误", content = @Content),
        @ApiResponse(responseCode = "500", description = "识别失败", content = @Content)
    })
    public ResponseResult<TencentAsrResponse> sentenceRecognition(
            @Parameter(description = "识别请求参数", required = true)
            @RequestBody @Validated TencentAsrRequest request) {
        try {
            // Same validation and code mapping as createRecognitionTask; only the service method
            // differs.
            logger.info("一句话识别，URL: {}", request.getUrl());

            // 参数校验
            if ((request.getUrl() == null || request.getUrl().isEmpty()) 
                    && (request.getData() == null || request.getData().isEmpty())) {
                return ResponseResult.fail(400, "音频URL或音频数据不能为空");
            }

            TencentAsrResponse response = asrService.sentenceRecognition(request);

            // A nonzero code from the service is passed through unchanged as the failure code.
            if (response.getErrorCode() == 0) {
                return ResponseResult.success(response);
            } else {
                return ResponseResult.fail(response.getErrorCode(), response.getErrorMsg());
            }
        } catch (Exception e) {
            logger.error("一句话识别失败", e);
            return ResponseResult.fail(500, "识别失败: " + e.getMessage());
        }
    }

    /**
     * 检查服务健康状态
     *
     * @return 服务状态
     */
    @GetMapping("/health")
    @Operation(
            summary = "健康检查",
            description = "检查腾讯云语音识别服务状态"
    )
    @ApiResponses(value = {
        @ApiResponse(responseCode = "200", description = "服务正常", content = @Content)
    })
    public ResponseResult<String> health() {
        // Returns a constant without touching the service, so it only shows that this controller
        // answers.
        return ResponseResult.success("腾讯云语音识别服务运行正常");
    }

    /**
     * 检查配置状态
     *
     * @return 配置信息
     */
    @GetMapping("/config-check")
    @Operation(
            summary = "配置检查",
            description = "检查腾讯云API密钥配置状态"
    )
    @ApiResponses(value = {
        @ApiResponse(responseCode = "200", description = "配置正常", content = @Content),
        @ApiResponse(responseCode = "500", description = "配置异常", content = @Content)
    })
    public ResponseResult<String> configCheck() {
        try {
            // Returned only when the create call below finishes without throwing.
            String message = "配置检查通过 - 尝试创建客户端测试...";
            
            // 尝试创建一个请求来测试配置是否正确
            TencentAsrRequest testRequest = new TencentAsrRequest();
            // The service is called directly, so the controller's own URL-or-data check is not
            // applied to this request.
            testRequest.setUrl("test");  // 设置一个虚拟 URL
            
            try {
                // The returned response is ignored, so even a nonzero error code inside it still
                // counts as a pass.
                asrService.createRecognitionTask(testRequest);
                // 如果能创建任务，说明配置是对的（但可能任务会失败）
            } catch (Exception e) {
                // Any exception whose message is null or lacks both markers below falls through to
                // a success result.
                String errorMsg = e.getMessage();
                // The classification rests on the exact substring in the exception message.
                // Wording from the service that differs from this marker is treated as a passing
                // configuration.
                if (errorMsg != null && errorMsg.contains("SecretKey 未配置")) {
                    return ResponseResult.fail(500, 
                            "❌ 配置错误：SecretKey 未配置。\n\n" +
                            "解决方案：\n" +
                            "1. 设置环境变量：export TENCENT_SECRET_KEY=你的密钥\n" +
                            "2. 或在 application.yml 中配置 tencent-asr.secret-key");
                }
                // Checked after the SecretKey marker, so a message containing both markers gets
                // the SecretKey answer.
                if (errorMsg != null && errorMsg.contains("SecretId 未配置")) {
                    return ResponseResult.fail(500, 
                            "❌ 配置错误：SecretId 未配置");
                }
                // 其他异常可能是因为测试 URL 不存在，这是正常的
                return ResponseResult.success("✅ 配置已正确加载（API密钥验证通过）");
            }
            
            return ResponseResult.success(message);
        } catch (Exception e) {
            logger.error("配置检查失败", e);
            // Reached only for failures outside the inner try, such as building the test request.
            return ResponseResult.fail(500, "配置检查失败: " + e.getMessage());
        }
    }
}
