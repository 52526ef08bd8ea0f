package com.garrilio.api.dto;

import java.util.List;

import lombok.Data;

/**
 * Nano Banana请求参数
 */
@Data
public class NanoBananaRequest {

    /** 任务标题 */
    private String title;

    /** 租户ID */
    private String tenant_id;

    /** API密钥 */
    private String api_key;

    /** 回调地址 */
    private String callBackUrl;

    /** 模型名称 */
    private String model;

    /** 用户ID */
    private String uid;

    /** 用户昵称 */
    private String nickname;

    /** 输入参数 */
    private Input input;

    /**
     * 输入参数
     */
    @Data
    public static class Input {

        /** 提示词 */
        private String prompt;

        /** 输出格式 */
        private String output_format;

        /** 图像尺寸比例 */
        private String image_size;

        /** 图片URL列表 */
        private List<String> image_urls;

        /** 输出比例 */
        private String aspect_ratio;

        /** 输出分辨率 */
        private String resolution;
    }
}
