/*
 * Holds settings bound from kie-ai.* properties, for example kie-ai.api-token into apiToken, with
 * Lombok generating the accessors. Fields not set in configuration keep the defaults written here.
 * apiToken and apiCallbackUrl stay null unless configured.
 */
package com.garrilio.api.config;

import lombok.Data;
import org.springframework.boot.context.properties.ConfigurationProperties;
import org.springframework.context.annotation.Configuration;

@Configuration
@ConfigurationProperties(prefix = "kie-ai")
@Data
public class KieAIConfig {
    private String baseUrl = "https://api.kie.ai";
    private String apiToken;
    private Integer connectTimeout = 30000;
    private Integer readTimeout = 60000;
    private Integer maxRetries = 3;
    private Integer retryInterval = 1000;
    private Integer pollInterval = 2000;
    private Integer maxWaitTime = 300000;
    private Boolean callbackEnabled = true;
    private String defaultOutputFormat = "png";
    private String defaultImageSize = "2:3";
    private String apiCallbackUrl;
    private String apiUploadBaseUrl = "https://kieai.redpandaai.co";
}
