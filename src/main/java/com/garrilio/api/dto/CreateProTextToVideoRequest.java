package com.garrilio.api.dto;

import io.swagger.v3.oas.annotations.media.Schema;
import lombok.Data;

import javax.validation.constraints.NotBlank;

/**
 * 创建专业版本文生视频任务请求参数
 */
@Data
@Schema(description = "创建专业版本文生视频任务请求参数")
public class CreateProTextToVideoRequest {
    
    /**
     * 视频生成的文本描述
     */
    @NotBlank(message = "prompt不能为空")
    @Schema(description = "视频生成的文本描述", example = "A beautiful sunset over the ocean")
    private String prompt;
    
    /**
     * 视频宽高比，如"16:9"、"9:16"、"1:1"等
     */
    @Schema(description = "视频宽高比，如\"16:9\"、\"9:16\"、\"1:1\"等", example = "16:9")
    private String aspectRatio;
    
    /**
     * 帧数
     */
    @Schema(description = "帧数", example = "24")
    private Integer n_frames;
    
    /**
     * 视频尺寸
     */
    @Schema(description = "视频尺寸", example = "1920*1080")
    private String size;
    
    /**
     * 是否移除水印
     */
    @Schema(description = "是否移除水印", example = "false")
    private Boolean removeWatermark;
    
    /**
     * API密钥
     */
    @NotBlank(message = "apiKey不能为空")
    @Schema(description = "API密钥", example = "sk-xxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxx")
    private String apiKey;
    
    /**
     * 文章ID，用于关联文章记录
     */
    @Schema(description = "文章ID，用于关联文章记录", example = "1")
    private Long articleId;
}
