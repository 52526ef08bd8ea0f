/*
 * Exposes two read-only GET endpoints under /api/config that report the KieAI settings held by the
 * injected KieAIConfig bean, so a caller can check what values it received. Each handler copies
 * getter results into a fresh HashMap and wraps it with ResponseResult.success. Any exception
 * becomes ResponseResult.fail carrying its message instead of propagating. The handlers share only
 * the injected bean and need no call order.
 */
package com.garrilio.api.controller;

import com.garrilio.api.config.KieAIConfig;
import com.garrilio.api.dto.ResponseResult;

import io.swagger.v3.oas.annotations.Operation;
import io.swagger.v3.oas.annotations.tags.Tag;

import java.util.HashMap;
import java.util.Map;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RestController;

/**
 * 配置测试控制器
 * 用于验证配置文件是否正确加载
 */
@RestController
@RequestMapping("/api/config")
@Tag(name = "配置测试", description = "配置验证相关接口")
public class ConfigTestController {

    @Autowired
    private KieAIConfig kieAIConfig;

    @GetMapping("/kieai")
    @Operation(summary = "获取KieAI配置信息", description = "验证KieAI相关配置是否正确从YAML文件加载")
    public ResponseResult<Map<String, Object>> getKieAIConfig() {
        try {
            // HashMap accepts null values, so unset settings still appear as keys with null, and
            // key order in the response is not insertion order.
            Map<String, Object> config = new HashMap<>();
            
            // 隐藏敏感信息，只显示配置是否存在
            config.put("baseUrl", kieAIConfig.getBaseUrl());
            // The token itself never leaves the server; only a null check is reported, so an empty
            // string still counts as configured here.
            config.put("apiToken", kieAIConfig.getApiToken() != null ? "***已配置***" : "未配置");
            config.put("apiCallbackUrl", kieAIConfig.getApiCallbackUrl());
            config.put("connectTimeout", kieAIConfig.getConnectTimeout());
            config.put("readTimeout", kieAIConfig.getReadTimeout());
            config.put("maxRetries", kieAIConfig.getMaxRetries());
            config.put("retryInterval", kieAIConfig.getRetryInterval());
            config.put("pollInterval", kieAIConfig.getPollInterval());
            config.put("maxWaitTime", kieAIConfig.getMaxWaitTime());
            config.put("callbackEnabled", kieAIConfig.getCallbackEnabled());
            config.put("defaultOutputFormat", kieAIConfig.getDefaultOutputFormat());
            config.put("defaultImageSize", kieAIConfig.getDefaultImageSize());
            
            return ResponseResult.success(config);
            
        } catch (Exception e) {
            // If the exception has no message, string concatenation appends the text "null".
            return ResponseResult.fail("获取配置信息失败：" + e.getMessage());
        }
    }

    @GetMapping("/kieai/callback-url")
    @Operation(summary = "验证api-callback-url配置", description = "专门验证api-callback-url是否正确从YAML文件加载")
    public ResponseResult<Map<String, String>> getCallbackUrlConfig() {
        try {
            Map<String, String> result = new HashMap<>();
            
            String callbackUrl = kieAIConfig.getApiCallbackUrl();
            result.put("apiCallbackUrl", callbackUrl);
            // This is a fixed label naming the expected property key, not a lookup of where the
            // value actually came from.
            result.put("configSource", "application.yml -> kie-ai.api-callback-url");
            // Both null and "" yield "未配置"; any other string, even whitespace, yields "已配置".
            result.put("status", callbackUrl != null && !callbackUrl.isEmpty() ? "已配置" : "未配置");
            
            return ResponseResult.success(result);
            
        } catch (Exception e) {
            return ResponseResult.fail("获取回调URL配置失败：" + e.getMessage());
        }
    }
}
