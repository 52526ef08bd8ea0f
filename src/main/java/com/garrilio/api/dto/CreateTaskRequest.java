package com.garrilio.api.dto;

import io.swagger.annotations.ApiModel;
import io.swagger.v3.oas.annotations.media.Schema;
import lombok.Data;

import javax.validation.constraints.NotBlank;
import javax.validation.constraints.NotNull;

/**
 * 创建任务请求
 */
@ApiModel(description = "创建任务请求")
@Schema(name = "CreateTaskRequest", description = "创建任务请求参数")
@Data
public class CreateTaskRequest {
    
    /**
     * 模型类型
     * 支持的模型包括：google/nano-banana、sora-2-text-to-video等
     */
    @Schema(description = "模型类型，支持的模型包括google/nano-banana、sora-2-text-to-video等", 
            required = true, example = "google/nano-banana",
            allowableValues = {"google/nano-banana", "sora-2-text-to-video"})
    @NotBlank(message = "模型类型不能为空")
    private String model;
    
    /**
     * 回调URL
     * 任务完成后会向该地址发送通知
     */
    @Schema(description = "回调URL，任务完成后会向该地址发送通知", 
            required = false, example = "https://your-domain.com/api/callback")
    private String callBackUrl;
    
    /**
     * 输入参数
     * 根据不同模型类型传入相应的参数结构
     */
    @Schema(description = "输入参数，根据不同模型类型传入相应的参数结构", required = true)
    @NotNull(message = "输入参数不能为空")
    private Object input;
}
