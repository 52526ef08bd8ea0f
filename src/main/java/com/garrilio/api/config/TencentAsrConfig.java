/*
 * Holds settings bound from tencent-asr.* properties, with defaults for region, endpoint,
 * protocol, timeouts and recognition options that apply whenever a property is absent.
 */
package com.garrilio.api.config;

import lombok.Data;
import org.springframework.boot.context.properties.ConfigurationProperties;
import org.springframework.context.annotation.Configuration;

/**
 * 腾讯云语音识别配置（tencent-asr.*）
 */
@Configuration
@ConfigurationProperties(prefix = "tencent-asr")
@Data
public class TencentAsrConfig {
    /**
     * secretId and secretKey have no default, so they stay null unless they are configured.
     */
    private String secretId;
    private String secretKey;
    private String region = "ap-guangzhou";
    private String endpoint = "asr.tencentcloudapi.com";
    private String protocol = "https://";
    /** 连接超时（毫秒） */
    private Integer connectTimeout = 30000;
    /** 读取超时（毫秒） */
    private Integer readTimeout = 60000;
    private String defaultEngineModel = "16k_zh";
    private Integer defaultChannelNum = 1;
    private Integer defaultResTextFormat = 0;
}
