package com.garrilio.api.dto;

import io.swagger.v3.oas.annotations.media.Schema;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;

/**
 * 腾讯云语音识别响应结果
 */
@Data
@Builder
@NoArgsConstructor
@AllArgsConstructor
@Schema(description = "腾讯云语音识别响应结果")
public class TencentAsrResponse {

    /**
     * 任务ID
     */
    @Schema(description = "任务ID", example = "task_12345678")
    private String taskId;

    /**
     * 任务状态
     * 0：等待；1：执行中；2：成功；3：失败
     */
    @Schema(description = "任务状态：0-等待；1-执行中；2-成功；3-失败", example = "2")
    private Integer status;

    /**
     * 任务状态描述
     */
    @Schema(description = "任务状态描述", example = "识别成功")
    private String statusStr;

    /**
     * 识别结果文本
     */
    @Schema(description = "识别结果文本", example = "你好，这是语音识别测试")
    private String result;

    /**
     * 音频时长（秒）
     */
    @Schema(description = "音频时长（秒）", example = "3.5")
    private Float audioDuration;

    /**
     * 错误码
     * 0表示成功
     */
    @Schema(description = "错误码，0表示成功", example = "0")
    private Integer errorCode;

    /**
     * 错误描述
     */
    @Schema(description = "错误描述", example = "成功")
    private String errorMsg;

    /**
     * 结果详情（JSON格式）
     */
    @Schema(description = "结果详情（JSON格式）")
    private String resultDetail;

    /**
     * 请求ID
     */
    @Schema(description = "请求ID", example = "req_abc123def456")
    private String requestId;

}
