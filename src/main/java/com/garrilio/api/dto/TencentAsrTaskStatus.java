/*
 * Holds the status of a Tencent Cloud speech recognition task as a Lombok data class, whose
 * builder, constructors and accessors are generated, with Swagger schema annotations for the API
 * docs.
 */
package com.garrilio.api.dto;

import io.swagger.v3.oas.annotations.media.Schema;
import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;

/**
 * 腾讯云语音识别任务状态
 */
@Schema(description = "腾讯云语音识别任务状态")
@Data
@Builder
@NoArgsConstructor
@AllArgsConstructor
public class TencentAsrTaskStatus {

    @Schema(description = "任务ID", example = "task_12345678")
    private String taskId;

    /**
     * Boxed Integer, so an unset status stays null instead of reading as 0 (waiting).
     */
    @Schema(description = "任务状态：0-等待；1-执行中；2-成功；3-失败", example = "2")
    private Integer status;

    @Schema(description = "任务状态描述", example = "识别成功")
    private String statusStr;

    @Schema(description = "识别结果文本", example = "你好，这是语音识别测试")
    private String result;

    @Schema(description = "音频时长（秒）", example = "3.5")
    private Float audioDuration;

    @Schema(description = "错误码", example = "0")
    private Integer errorCode;

    @Schema(description = "错误描述")
    private String errorMsg;

    /**
     * Detail is kept as a raw JSON string, not parsed into fields here.
     */
    @Schema(description = "结果详情（JSON格式）")
    private String resultDetail;
}
