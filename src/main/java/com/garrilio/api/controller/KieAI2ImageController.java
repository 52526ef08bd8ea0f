/*
 * REST endpoints under /api/kieai/image for creating image tasks and then checking on them. Most
 * endpoints pass their input straight to NanoBananaService and wrap the result in a
 * NanoBananaResponse. If the service throws, the endpoint answers HTTP 400, and the exception
 * message goes into the body. Image editing works differently. It checks the prompt and image URLs
 * itself, then re-uploads the first image through Sora2Service. It passes the returned download
 * URL to the service and returns a ResponseResult carrying the new task identifier. The query,
 * wait, callback, detail, retry and cancel endpoints all take a taskId path variable to name the
 * task they act on.
 */
package com.garrilio.api.controller;

import com.garrilio.api.dto.CreateTaskResponse;
import com.garrilio.api.dto.NanoBananaRequest;
import com.garrilio.api.dto.NanoBananaResponse;
import com.garrilio.api.dto.QueryTaskResponse;
import com.garrilio.api.dto.ResponseResult;
import com.garrilio.api.model.NanoBananaTask;
import com.garrilio.api.service.NanoBananaService;
import com.garrilio.api.service.Sora2Service;

import io.swagger.annotations.ApiOperation;
import io.swagger.annotations.ApiParam;
import io.swagger.v3.oas.annotations.Parameter;
import io.swagger.v3.oas.annotations.tags.Tag;

import java.util.List;
import java.util.Map;

import javax.validation.Valid;
import javax.validation.constraints.Min;
import javax.validation.constraints.NotBlank;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.http.ResponseEntity;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.RestController;

/**
 * Kie AI图像生成控制器
 */
@Tag(name = "Kie AI图像生成接口", description = "Kie AI图像生成API")
@RestController
@RequestMapping("/api/kieai/image")
public class KieAI2ImageController {
    
    /**
     * One logger is shared by every endpoint; each method logs its input on entry and logs the
     * exception with stack trace on failure.
     */
    private static final Logger log = LoggerFactory.getLogger(KieAI2ImageController.class);
    
    /**
     * Every endpoint, including image editing, ends in a call on this service.
     */
    @Autowired
    private NanoBananaService nanoBananaService;

    /**
     * Used in exactly one place: the file upload step of createImageEditTask.
     */
    @Autowired
    private Sora2Service sora2Service;
    
    /**
     * 创建文本生成图像任务
     */
    @PostMapping("/text-to-image")
    @ApiOperation(value = "创建文本生成图像任务", notes = "根据文本描述生成图像")
    public ResponseEntity<NanoBananaResponse<CreateTaskResponse>> createTextToImageTask(
            @Parameter(description = "NanoBanana请求参数", required = true) @RequestBody NanoBananaRequest request) {
        
        try {
            // A body without an input object throws NullPointerException here; the catch below
            // turns it into a 400 response instead of an unhandled error.
            log.info("接收文本生成图像请求，提示词: {}", request.getInput().getPrompt());
            
            CreateTaskResponse response = nanoBananaService.createTextToImageTask(request);
            
            return ResponseEntity.ok(NanoBananaResponse.success(response));
            
        } catch (Exception e) {
            log.error("创建文本生成图像任务失败", e);
            // Any failure is answered with HTTP 400 and error code 400, whether the request was
            // malformed or the service failed; the client only sees the exception message.
            return ResponseEntity.badRequest()
                    .body(NanoBananaResponse.error(400, "创建任务失败: " + e.getMessage()));
        }
    }
    
    /**
     * 创建图像编辑任务
     */ 
    @PostMapping("/image-edit")
    @ApiOperation(value = "创建图像编辑任务", notes = "根据指令编辑图像")
    public ResponseResult<String> createImageEditTask(
            @Parameter(description = "图像编辑请求参数", required = true) @RequestBody @Valid NanoBananaRequest request) {
        
        try {
            // The request is checked by @Valid before this method runs, but prompt and image_urls
            // are still checked by hand below.
            log.info("创建图像编辑任务，参数：{}", request.getInput());
            
            // 从input对象中获取参数
            NanoBananaRequest.Input input = request.getInput();
            // An empty prompt is rejected, but a prompt of only spaces passes because only isEmpty
            // is tested.
            if (input == null || input.getPrompt() == null || input.getPrompt().isEmpty()) {
                // Validation failures are returned as a ResponseResult with code 400, not as an
                // HTTP error status.
                return ResponseResult.fail(400, "prompt参数不能为空");
            }

            String prompt = input.getPrompt();
            
            // 验证图片参数
            if (input == null || input.getImage_urls() == null || input.getImage_urls().isEmpty()) {
                return ResponseResult.fail(400, "image_urls参数不能为空");
            }
            // The list becomes an array, but only element 0 is read later; any further URLs are
            // accepted and ignored.
            String[] imageUrls = input.getImage_urls().toArray(new String[0]);

            String title = request.getTitle();     // 任务标题

            // The tenant, key, callback URL and model come straight from the request without
            // checks and may be null when handed to the service.
            String tenantId = request.getTenant_id();
            String apiKey = request.getApi_key();
            String callBackUrl = request.getCallBackUrl();
            String model = request.getModel(); // 模型名称

            // The image size, output format, aspect ratio and resolution are also passed through
            // unchanged; any defaults are up to the service.
            String imageSize =  input.getImage_size();
            String outputFormat = input.getOutput_format();     // 输出格式
            String aspectRatio = input.getAspect_ratio();       // 输出比例
            String resolution = input.getResolution();          //输出分辨率

            
            // 处理图片上传
            // 仅上传数组中的第一张图片
            Map<String, Object> uploadResult = sora2Service.uploadFile(imageUrls[0], "images/upload", System.currentTimeMillis() + ".jpg",apiKey);
            
            
            // The upload step sends the first image URL to the images/upload path under a file
            // name built from the current millisecond count plus ".jpg", using the caller's
            // apiKey. Boolean.TRUE.equals means a missing success entry, a null, or a string such
            // as "true" all count as failure.
            if (uploadResult == null || !Boolean.TRUE.equals(uploadResult.get("success"))) {
                return ResponseResult.fail(400, "文件上传失败");
            }
            // If the upload map reports success but has no downloadUrl, toString throws; the outer
            // catch then answers with code 500.
            String imgUrl = uploadResult.get("downloadUrl").toString();
            // The service receives only the re-uploaded URL, never the caller's original image
            // URLs.
            String[] uploadedImageUrls = new String[]{imgUrl};
            log.info("接收图像编辑请求，编辑指令: {}", request.getInput().getPrompt());
            // The arguments are positional, so their order must match the service signature: uid,
            // nickname, tenant, title, prompt, images, format, size, callback, key, model, aspect
            // ratio, resolution.
            String articleId = nanoBananaService.createImageEditTask(
                request.getUid(),request.getNickname(),tenantId,title,
                prompt,uploadedImageUrls,outputFormat ,
                imageSize,callBackUrl, apiKey,
                model,aspectRatio,resolution);

            // A null identifier from the service is the only failure signal other than an
            // exception, and it produces a fail result with no explicit code.
            if(articleId != null) {
                return ResponseResult.success(articleId);
            } else {
                return ResponseResult.fail("创建图生视频任务失败");
            }

        } catch (Exception e) {
            log.error("创建图生视频任务失败：{}", e.getMessage(), e);
            // Unexpected exceptions in this endpoint carry code 500. By contrast, the early
            // validation failures above use 400.
            return ResponseResult.fail(500, "创建图生视频任务失败：" + e.getMessage());
        }
    }
    
    /**
     * 查询任务状态
     */
    @GetMapping("/task/{taskId}")
    @ApiOperation(value = "查询任务状态", notes = "根据任务ID查询任务状态和结果")
    public ResponseEntity<NanoBananaResponse<QueryTaskResponse>> queryTask(
            @ApiParam(value = "任务ID", required = true, example = "task_123456") @PathVariable @NotBlank String taskId) {
        
        try {
            log.info("查询任务状态，任务ID: {}", taskId);
            
            QueryTaskResponse response = nanoBananaService.queryTask(taskId);
            
            return ResponseEntity.ok(NanoBananaResponse.success(response));
            
        } catch (Exception e) {
            log.error("查询任务状态失败", e);
            return ResponseEntity.badRequest()
                    .body(NanoBananaResponse.error(400, "查询任务失败: " + e.getMessage()));
        }
    }
    
    /**
     * 同步等待任务完成
     */
    @GetMapping("/task/{taskId}/wait")
    @ApiOperation(value = "同步等待任务完成", notes = "等待任务完成并返回结果")
    public ResponseEntity<NanoBananaResponse<QueryTaskResponse>> waitForTaskCompletion(
            @ApiParam(value = "任务ID", required = true, example = "task_123456") @PathVariable @NotBlank String taskId,
            @ApiParam(value = "最大等待时间（秒）", example = "300") @RequestParam(defaultValue = "300") @Min(1) int maxWaitSeconds) {
        
        try {
            log.info("等待任务完成，任务ID: {}, 最大等待时间: {}秒", taskId, maxWaitSeconds);
            
            // Seconds are widened to long before multiplying, so large inputs cannot overflow int.
            // For example, the default 300 becomes 300000 ms, while 3000000 seconds would wrap
            // negative in int arithmetic.
            long maxWaitTime = maxWaitSeconds * 1000L;
            // This call blocks the request thread until the service returns or gives up, so the
            // HTTP response may take up to maxWaitSeconds.
            QueryTaskResponse response = nanoBananaService.waitForTaskCompletion(taskId, maxWaitTime);
            
            return ResponseEntity.ok(NanoBananaResponse.success(response));
            
        } catch (Exception e) {
            log.error("等待任务完成失败", e);
            return ResponseEntity.badRequest()
                    .body(NanoBananaResponse.error(400, "等待任务失败: " + e.getMessage()));
        }
    }
    
    /**
     * 处理任务回调
     */
    @PostMapping("/callback/{taskId}")
    @ApiOperation(value = "处理任务回调", notes = "接收Replicate API的回调通知")
    public ResponseEntity<NanoBananaResponse<String>> handleCallback(
            @ApiParam(value = "任务ID", required = true, example = "task_123456") @PathVariable @NotBlank String taskId,
            @RequestBody QueryTaskResponse callbackData) {
        
        try {
            log.info("接收任务回调，任务ID: {}", taskId);
            
            // The service handles the callback body directly; this endpoint reports success
            // whenever the call does not throw.
            nanoBananaService.handleTaskCallback(taskId, callbackData);
            
            return ResponseEntity.ok(NanoBananaResponse.success("回调处理成功"));
            
        } catch (Exception e) {
            log.error("处理任务回调失败", e);
            return ResponseEntity.badRequest()
                    .body(NanoBananaResponse.error(400, "回调处理失败: " + e.getMessage()));
        }
    }
    
    /**
     * 获取任务详情（本地存储）
     */
    @GetMapping("/task/{taskId}/detail")
    @ApiOperation(value = "获取任务详情", notes = "获取本地存储的任务详细信息")
    public ResponseEntity<NanoBananaResponse<NanoBananaTask>> getTaskDetail(
            @ApiParam(value = "任务ID", required = true, example = "task_123456") @PathVariable @NotBlank String taskId) {
        
        try {
            log.info("获取任务详情，任务ID: {}", taskId);
            
            NanoBananaTask task = nanoBananaService.getTaskById(taskId);
            
            // An unknown task gets a bare 404 with no NanoBananaResponse body. This differs from
            // the 400-with-message used for exceptions.
            if (task == null) {
                return ResponseEntity.notFound().build();
            }
            
            return ResponseEntity.ok(NanoBananaResponse.success(task));
            
        } catch (Exception e) {
            log.error("获取任务详情失败", e);
            return ResponseEntity.badRequest()
                    .body(NanoBananaResponse.error(400, "获取任务详情失败: " + e.getMessage()));
        }
    }
    
    /**
     * 获取任务列表
     */
    @GetMapping("/tasks")
    @ApiOperation(value = "获取任务列表", notes = "分页获取任务列表")
    public ResponseEntity<NanoBananaResponse<List<NanoBananaTask>>> getTaskList(
            @ApiParam(value = "页码", example = "1") @RequestParam(defaultValue = "1") @Min(1) int page,
            @ApiParam(value = "每页大小", example = "10") @RequestParam(defaultValue = "10") @Min(1) int size) {
        
        try {
            log.info("获取任务列表，页码: {}, 每页大小: {}", page, size);
            
            // Paging is 1-based by default (page=1, size=10); how page and size become an offset
            // is up to the service.
            List<NanoBananaTask> tasks = nanoBananaService.getTaskList(page, size);
            
            return ResponseEntity.ok(NanoBananaResponse.success(tasks));
            
        } catch (Exception e) {
            log.error("获取任务列表失败", e);
            return ResponseEntity.badRequest()
                    .body(NanoBananaResponse.error(400, "获取任务列表失败: " + e.getMessage()));
        }
    }
    
    /**
     * 重试任务
     */
    @PostMapping("/task/{taskId}/retry")
    @ApiOperation(value = "重试任务", notes = "重新执行失败的任务")
    public ResponseEntity<NanoBananaResponse<CreateTaskResponse>> retryTask(
            @ApiParam(value = "任务ID", required = true, example = "task_123456") @PathVariable @NotBlank String taskId) {
        
        try {
            log.info("重试任务，任务ID: {}", taskId);
            
            // Whatever the service returns for the retried task is wrapped as-is, just as the
            // text-to-image endpoint does.
            CreateTaskResponse response = nanoBananaService.retryTask(taskId);
            
            return ResponseEntity.ok(NanoBananaResponse.success(response));
            
        } catch (Exception e) {
            log.error("重试任务失败", e);
            return ResponseEntity.badRequest()
                    .body(NanoBananaResponse.error(400, "重试任务失败: " + e.getMessage()));
        }
    }
    
    /**
     * 取消任务
     */
    @PostMapping("/task/{taskId}/cancel")
    @ApiOperation(value = "取消任务", notes = "取消正在执行的任务")
    public ResponseEntity<NanoBananaResponse<String>> cancelTask(
            @ApiParam(value = "任务ID", required = true, example = "task_123456") @PathVariable @NotBlank String taskId) {
        
        try {
            log.info("取消任务，任务ID: {}", taskId);
            
            boolean success = nanoBananaService.cancelTask(taskId);
            
            // The service signals a refused cancellation by returning false. That is answered with
            // a generic 400 message, while exceptions keep their own message.
            if (success) {
                return ResponseEntity.ok(NanoBananaResponse.success("任务取消成功"));
            } else {
                return ResponseEntity.badRequest()
                        .body(NanoBananaResponse.error(400, "任务取消失败"));
            }
            
        } catch (Exception e) {
            log.error("取消任务失败", e);
            return ResponseEntity.badRequest()
                    .body(NanoBananaResponse.error(400, "取消任务失败: " + e.getMessage()));
        }
    }
}
