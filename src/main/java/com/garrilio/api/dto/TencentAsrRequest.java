package com.garrilio.api.dto;

import io.swagger.v3.oas.annotations.media.Schema;

import javax.validation.constraints.NotBlank;

import lombok.Data;

/**
 * 腾讯云语音识别请求DTO
 * 包含音频URL和识别参数
 */
@Data
@Schema(description = "腾讯云语音识别请求参数")
public class TencentAsrRequest {

    /**
     * 音频URL地址
     * 支持wav、pcm、mp3等多种音频格式
     */
    @Schema(description = "音频URL地址，音频格式支持 wav、pcm、mp3、silk、speex、amr、m4a 等", required = true, example = "https://example.com/audio.wav")
    @NotBlank(message = "音频URL不能为空")
    private String url;

    /**
     * 引擎模型类型
     * 如：16k_zh、16k_en
     */
    @Schema(description = "引擎模型类型，如16k_zh、16k_en等", example = "16k_zh")
    private String engineModelType;

    /**
     * 音频声道数
     * 1：单声道；2：双声道
     */
    @Schema(description = "音频声道数，1：单声道；2：双声道", example = "1")
    private Integer channelNum;

    /**
     * 识别结果文本格式
     * 0：带标点；1：不带标点
     */
    @Schema(description = "识别结果文本格式，0：带标点；1：不带标点", example = "0")
    private Integer resTextFormat;

    /**
     * 音频来源类型
     * 0：音频URL；1：音频数据（base64编码）
     */
    @Schema(description = "音频来源，0：音频URL；1：音频数据（base64编码）", example = "0")
    private Integer sourceType;

    /**
     * 回调URL
     * 任务完成后将结果通过POST请求发送到该地址
     */
    @Schema(description = "回调URL，任务完成后将结果通过POST请求发送到该地址")
    private String callbackUrl;

    /**
     * 音频数据（base64编码）
     * 仅在sourceType为1时使用
     */
    @Schema(description = "音频数据（base64编码），当sourceType为1时使用")
    private String data;

    /**
     * 数据长度
     * 当sourceType为1时需要提供
     */
    @Schema(description = "数据长度，当sourceType为1时需要提供")
    private Long dataLen;

    /**
     * 语音格式
     * 一句话识别使用，未填时按URL后缀推断
     */
    @Schema(description = "语音格式（一句话识别），如 wav、pcm、mp3、silk、speex、amr、m4a；未填时按URL后缀推断", example = "mp3")
    private String voiceFormat;

    /**
     * 热词表ID
     * 用于提高专有名词识别准确率
     */
    @Schema(description = "热词表ID，用于提高专有名词识别准确率")
    private String hotwordId;

    /**
     * 是否过滤脏词（默认不过滤）
     */
    @Schema(description = "是否过滤脏词（默认不过滤）", example = "false")
    private Boolean filterDirty;

    /**
     * 是否过滤语气词（默认不过滤）
     */
    @Schema(description = "是否过滤语气词（默认不过滤）", example = "false")
    private Boolean filterModal;

    /**
     * 是否进行阿拉伯数字智能转换（默认不转换）
     */
    @Schema(description = "是否进行阿拉伯数字智能转换（默认不转换）", example = "false")
    private Boolean convertNumMode;

    /**
     * 是否显示词级别时间戳（默认不显示）
     */
    @Schema(description = "是否显示词级别时间戳（默认不显示）", example = "false")
    private Boolean wordInfo;
}
