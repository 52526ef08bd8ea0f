/*
 * Builds model task requests, sends them to a remote prediction API over the injected RestTemplate
 * with a bearer token from KieAIConfig, and reads task status back. A typical flow builds a
 * request with buildTextToImageRequest or buildImageEditRequest, passes it to createTask, then
 * polls queryTask with the id from the create response. Both HTTP calls share createHeaders, and
 * any failure reaches the caller as a RuntimeException that carries only a message. The JSON
 * helpers log errors and return null rather than throwing.
 */
package com.garrilio.api.helper;

import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.garrilio.api.config.KieAIConfig;
import com.garrilio.api.dto.CreateTaskRequest;
import com.garrilio.api.dto.CreateTaskResponse;
import com.garrilio.api.dto.ImageEditInput;
import com.garrilio.api.dto.QueryTaskResponse;
import com.garrilio.api.dto.TextToImageInput;
import com.garrilio.api.enums.ModelType;

import java.util.UUID;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.http.HttpEntity;
import org.springframework.http.HttpHeaders;
import org.springframework.http.HttpMethod;
import org.springframework.http.HttpStatus;
import org.springframework.http.MediaType;
import org.springframework.http.ResponseEntity;
import org.springframework.stereotype.Component;
import org.springframework.web.client.RestTemplate;

/**
 * NanoBanana助手类
 */
@Component
public class NanoBananaHelper {
    
    private static final Logger log = LoggerFactory.getLogger(NanoBananaHelper.class);
    
    @Autowired
    private KieAIConfig config;
    
    @Autowired
    private RestTemplate restTemplate;
    
    @Autowired
    private ObjectMapper objectMapper;
    
    /**
     * 生成唯一的任务ID
     * @return 任务ID
     */
    public String generateTaskId() {
        // The UUID's 36-character form loses its four hyphens, leaving 32 hex characters, so every
        // id is "task_" plus 32 characters, 37 in all.
        return "task_" + UUID.randomUUID().toString().replace("-", "");
    }
    
    /**
     * 创建HTTP请求头
     * @return HttpHeaders
     */
    public HttpHeaders createHeaders() {
        HttpHeaders headers = new HttpHeaders();
        headers.setContentType(MediaType.APPLICATION_JSON);
        // The token is read from config on every call, so a changed config value applies to the
        // next request; isApiTokenConfigured can be checked first to avoid sending a blank token.
        headers.setBearerAuth(config.getApiToken());
        return headers;
    }
    
    /**
     * 创建任务
     * @param request 创建任务请求
     * @return 创建任务响应
     */
    public CreateTaskResponse createTask(CreateTaskRequest request) {
        try {
            String url = config.getBaseUrl() + "/predictions";
            HttpHeaders headers = createHeaders();
            
            HttpEntity<CreateTaskRequest> entity = new HttpEntity<>(request, headers);
            
            log.info("调用创建任务API: {}", url);
            ResponseEntity<CreateTaskResponse> response = restTemplate.postForEntity(
                url, entity, CreateTaskResponse.class);
            
            // Only 201 counts as success here, so a 200 reply is treated as a failure;
            // RestTemplate's default error handler already throws on 4xx and 5xx before this check
            // is reached.
            if (response.getStatusCode() != HttpStatus.CREATED) {
                log.error("任务创建失败，状态码: {}", response.getStatusCode());
                throw new RuntimeException("任务创建失败");
            }
            
            // This assumes the body is present; a null body raises a NullPointerException, which
            // the catch below turns into the generic API error.
            log.info("任务创建成功: {}", response.getBody().getId());
            return response.getBody();
        } catch (Exception e) {
            // The catch also traps the RuntimeException thrown above, so a non-201 status reaches
            // callers as "调用API异常: 任务创建失败" with the original exception only in the log.
            log.error("调用创建任务API异常", e);
            throw new RuntimeException("调用API异常: " + e.getMessage());
        }
    }
    
    /**
     * 查询任务状态
     * @param taskId 任务ID
     * @return 查询任务响应
     */
    public QueryTaskResponse queryTask(String taskId) {
        try {
            // The task id is concatenated into the path as given, so it must be the id returned by
            // the create call.
            String url = config.getBaseUrl() + "/predictions/" + taskId;
            HttpHeaders headers = createHeaders();
            
            HttpEntity<Void> entity = new HttpEntity<>(headers);
            
            log.info("调用查询任务API: {}", url);
            ResponseEntity<QueryTaskResponse> response = restTemplate.exchange(
                url, HttpMethod.GET, entity, QueryTaskResponse.class);
            
            // Unlike createTask, this call expects exactly 200.
            if (response.getStatusCode() != HttpStatus.OK) {
                log.error("任务查询失败，状态码: {}", response.getStatusCode());
                throw new RuntimeException("任务查询失败");
            }
            
            log.info("任务查询成功: {}", taskId);
            return response.getBody();
        } catch (Exception e) {
            log.error("调用查询任务API异常", e);
            throw new RuntimeException("调用API异常: " + e.getMessage());
        }
    }
    
    /**
     * 构建文生图请求
     * @param input 文生图参数
     * @param callbackUrl 回调地址
     * @return 创建任务请求
     */
    public CreateTaskRequest buildTextToImageRequest(TextToImageInput input, String callbackUrl) {
        CreateTaskRequest request = new CreateTaskRequest();
        // Text-to-image requests use the NANO_BANANA model code, while image edits below use
        // NANO_BANANA_PRO.
        request.setModel(ModelType.NANO_BANANA.getCode());
        request.setCallBackUrl(callbackUrl);
        request.setInput(input);
        return request;
    }
    
    /**
     * 构建图像编辑请求
     * @param input 图像编辑参数
     * @param callbackUrl 回调地址
     * @return 创建任务请求
     */
    public CreateTaskRequest buildImageEditRequest(ImageEditInput input, String callbackUrl) {
        CreateTaskRequest request = new CreateTaskRequest();
        request.setModel(ModelType.NANO_BANANA_PRO.getCode());
        request.setCallBackUrl(callbackUrl);
        request.setInput(input);
        return request;
    }
    
    /**
     * 将对象转换为JSON字符串
     * @param obj 对象
     * @return JSON字符串
     */
    public String toJsonString(Object obj) {
        try {
            return objectMapper.writeValueAsString(obj);
        } catch (JsonProcessingException e) {
            log.error("对象转JSON异常", e);
            // Serialization failure yields null, so callers must null-check instead of catching.
            return null;
        }
    }
    
    /**
     * 从JSON字符串转换为对象
     * @param json JSON字符串
     * @param clazz 目标类型
     * @param <T> 泛型
     * @return 对象
     */
    public <T> T fromJsonString(String json, Class<T> clazz) {
        try {
            return objectMapper.readValue(json, clazz);
        } catch (JsonProcessingException e) {
            log.error("JSON转对象异常", e);
            // A parse or mapping failure returns null rather than throwing.
            return null;
        }
    }
    
    /**
     * 检查API Token是否配置
     * @return true-已配置，false-未配置
     */
    public boolean isApiTokenConfigured() {
        // Blank tokens count as unconfigured: "  " trims to "" and yields false.
        return config.getApiToken() != null && !config.getApiToken().trim().isEmpty();
    }
}
