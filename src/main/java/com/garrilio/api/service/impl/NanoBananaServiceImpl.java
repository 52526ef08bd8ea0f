/*
 * Creates image-generation tasks on a remote API, stores them locally and keeps their stored
 * status in step with what the remote service reports. Text-to-image tasks go through the helper,
 * which builds and sends the request, and each one is saved as a task row. Image-edit tasks are
 * posted here directly with RestTemplate and saved as an article row instead of a task row. Both
 * polling through queryTask and callbacks through handleTaskCallback pass into
 * updateLocalTaskStatus, which maps the remote status code to a local state and writes the result,
 * the error or the bare status.
 */
package com.garrilio.api.service.impl;

import com.alibaba.fastjson.JSONObject;
import com.garrilio.api.config.KieAIConfig;
import com.garrilio.api.dto.CreateTaskRequest;
import com.garrilio.api.dto.CreateTaskResponse;
import com.garrilio.api.dto.ImageEditInput;
import com.garrilio.api.dto.NanoBananaRequest;
import com.garrilio.api.dto.QueryTaskResponse;
import com.garrilio.api.dto.TextToImageInput;
import com.garrilio.api.enums.ModelType;
import com.garrilio.api.enums.NanoBananaTaskState;
import com.garrilio.api.helper.NanoBananaHelper;
import com.garrilio.api.mapper.ArticleMapper;
import com.garrilio.api.mapper.NanoBananaTaskMapper;
import com.garrilio.api.model.Article;
import com.garrilio.api.model.NanoBananaTask;
import com.garrilio.api.service.NanoBananaService;

import java.time.LocalDateTime;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.http.HttpEntity;
import org.springframework.http.HttpHeaders;
import org.springframework.http.HttpStatus;
import org.springframework.http.MediaType;
import org.springframework.http.ResponseEntity;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;
import org.springframework.web.client.RestTemplate;

/**
 * Nano Banana服务实现类
 */
@Service
public class NanoBananaServiceImpl implements NanoBananaService {

    private static final Logger log = LoggerFactory.getLogger(NanoBananaServiceImpl.class);
    // KIE AI配置信息
    @Autowired
    private KieAIConfig config;
    // Nano Banana助手类
    @Autowired
    private NanoBananaHelper helper;
    // 任务数据访问对象
    @Autowired
    private NanoBananaTaskMapper taskMapper;

    /**
     * Mapper for the article rows that createImageEditTask writes in place of task rows.
     */
    @Autowired
    private ArticleMapper articleMapper;

    // REST客户端
    @Autowired
    private RestTemplate restTemplate;

    /**
     * Copies the three fields into a new TextToImageInput, so the caller's request object keeps
     * its null format or size while the saved input parameters hold the filled-in defaults.
     */
    @Override
    @Transactional
    public CreateTaskResponse createTextToImageTask(NanoBananaRequest request) {
        log.info("创建文本生成图像任务，提示词: {}", request.getInput().getPrompt());

        // 检查API Token配置
        if (!helper.isApiTokenConfigured()) {
            // The token is checked before any remote call, so a missing token fails fast with
            // nothing sent and nothing stored.
            throw new RuntimeException("API Token未配置");
        }

        // 转换为TextToImageInput
        TextToImageInput input = new TextToImageInput();
        input.setPrompt(request.getInput().getPrompt());
        input.setOutput_format(request.getInput().getOutput_format());
        input.setImage_size(request.getInput().getImage_size());

        // 如果没有提供输出格式，使用默认值
        if (input.getOutput_format() == null) {
            input.setOutput_format(config.getDefaultOutputFormat());
        }

        // 如果没有提供图像尺寸，使用默认值
        if (input.getImage_size() == null) {
            input.setImage_size(config.getDefaultImageSize());
        }

        // 构建API请求
        CreateTaskRequest createRequest = helper.buildTextToImageRequest(input, request.getCallBackUrl());

        // 调用API创建任务
        CreateTaskResponse response = helper.createTask(createRequest);

        // 保存任务到本地数据库
        NanoBananaTask task = new NanoBananaTask();
        task.setTaskId(response.getId());
        task.setModelType(ModelType.NANO_BANANA);
        task.setStatus(NanoBananaTaskState.fromCode(response.getStatus()));
        task.setInputParams(helper.toJsonString(input));
        task.setCallbackUrl(request.getCallBackUrl());

        // The row keeps the input with defaults already applied, so retryTask can rebuild the same
        // request from inputParams later.
        taskMapper.insert(task);

        log.info("文本生成图像任务创建成功，任务ID: {}", response.getId());
        return response;
    }

    /**
     * Unlike the request-based overload, this one writes the defaults straight into the caller's
     * input object before building the request.
     */
    @Override
    @Transactional
    public CreateTaskResponse createTextToImageTask(TextToImageInput input, String callbackUrl) {
        log.info("创建文本生成图像任务，提示词: {}", input.getPrompt());

        // 检查API Token配置
        if (!helper.isApiTokenConfigured()) {
            throw new RuntimeException("API Token未配置");
        }

        // 设置默认值
        if (input.getOutput_format() == null) {
            input.setOutput_format(config.getDefaultOutputFormat());
        }

        if (input.getImage_size() == null) {
            input.setImage_size(config.getDefaultImageSize());
        }

        // 构建API请求
        CreateTaskRequest request = helper.buildTextToImageRequest(input, callbackUrl);

        // 调用API创建任务
        CreateTaskResponse response = helper.createTask(request);

        // 保存任务到本地数据库
        NanoBananaTask task = new NanoBananaTask();
        task.setTaskId(response.getId());
        task.setModelType(ModelType.NANO_BANANA);
        // fromCode may return null for an unknown code, so the initial status can be stored as
        // null.
        task.setStatus(NanoBananaTaskState.fromCode(response.getStatus()));
        task.setInputParams(helper.toJsonString(input));
        task.setCallbackUrl(callbackUrl);

        taskMapper.insert(task);

        log.info("文本生成图像任务创建成功，任务ID: {}", response.getId());
        return response;
    }

    /**
     * Each query hits the remote API and then writes the reported state to the local row, so
     * polling also keeps the database current.
     */
    @Override
    public QueryTaskResponse queryTask(String taskId) {
        log.info("查询任务状态，任务ID: {}", taskId);

        // 调用API查询任务状态
        QueryTaskResponse response = helper.queryTask(taskId);

        // 更新本地数据库中的任务状态
        updateLocalTaskStatus(taskId, response);

        return response;
    }

    @Override
    public QueryTaskResponse waitForTaskCompletion(String taskId, long maxWaitTime) {
        log.info("等待任务完成，任务ID: {}, 最大等待时间: {}ms", taskId, maxWaitTime);

        // Elapsed time is checked only before each query. A sleep can therefore run past
        // maxWaitTime. With maxWaitTime 60000 and a 5000 ms interval, about twelve queries are
        // made before timing out. A zero or negative maxWaitTime throws the timeout at once
        // without querying.
        long startTime = System.currentTimeMillis();
        long pollInterval = config.getPollInterval();

        while (System.currentTimeMillis() - startTime < maxWaitTime) {
            QueryTaskResponse response = queryTask(taskId);
            NanoBananaTaskState state = NanoBananaTaskState.fromCode(response.getStatus());

            // A null state from an unrecognised code is treated as not finished, so polling
            // continues until a final state or the timeout.
            if (state != null && state.isFinalState()) {
                log.info("任务已完成，任务ID: {}, 状态: {}", taskId, response.getStatus());
                return response;
            }

            // 等待一段时间后再次查询
            try {
                Thread.sleep(pollInterval);
            } catch (InterruptedException e) {
                // Restores the interrupt flag before converting the interruption into an unchecked
                // exception, so callers further up can still see it.
                Thread.currentThread().interrupt();
                throw new RuntimeException("等待任务完成被中断");
            }
        }

        log.warn("任务等待超时，任务ID: {}", taskId);
        throw new RuntimeException("任务等待超时");
    }

    /**
     * Callbacks use the same update path as polling, so a callback and a poll reporting the same
     * state write the same columns.
     */
    @Override
    @Transactional
    public void handleTaskCallback(String taskId, QueryTaskResponse response) {
        log.info("处理任务回调，任务ID: {}", taskId);

        // 更新本地数据库中的任务状态
        updateLocalTaskStatus(taskId, response);
    }

    @Override
    public NanoBananaTask getTaskById(String taskId) {
        return taskMapper.findByTaskId(taskId);
    }

    @Override
    public List<NanoBananaTask> getTaskList(int page, int size) {
        // Pages are 1-based. For example, page 3 with size 10 gives offset 20, so rows 21 to 30
        // are returned. Page 0 would give a negative offset.
        int offset = (page - 1) * size;
        return taskMapper.findWithPagination(offset, size);
    }

    @Override
    @Transactional
    public CreateTaskResponse retryTask(String taskId) {
        log.info("重试任务，任务ID: {}", taskId);

        // 查询原任务
        NanoBananaTask task = taskMapper.findByTaskId(taskId);
        if (task == null) {
            throw new RuntimeException("任务不存在: " + taskId);
        }

        // 根据模型类型重新创建任务
        if (ModelType.NANO_BANANA.equals(task.getModelType())) {
            TextToImageInput input = helper.fromJsonString(task.getInputParams(), TextToImageInput.class);
            // The inner call runs inside this method's transaction, because it is a direct call on
            // this object rather than through the Spring proxy.
            return createTextToImageTask(input, task.getCallbackUrl());
        } else if (ModelType.NANO_BANANA_EDIT.equals(task.getModelType())) {
            ImageEditInput input = helper.fromJsonString(task.getInputParams(), ImageEditInput.class);
            return null;
        } else {
            // Any model type other than the two handled ones, including null, ends in an
            // exception.
            throw new RuntimeException("不支持的模型类型: " + task.getModelType());
        }
    }

    /**
     * Only the local row is marked FAIL, and no call goes to the remote API. The method returns
     * false when no row matched the task ID.
     */
    @Override
    public boolean cancelTask(String taskId) {
        log.info("取消任务，任务ID: {}", taskId);

        // 更新本地任务状态为失败
        int result = taskMapper.updateStatus(taskId, NanoBananaTaskState.FAIL, LocalDateTime.now());
        return result > 0;
    }

    @Override
    @Transactional
    public int cleanExpiredTasks(int expireDays) {
        log.info("清理过期任务，过期天数: {}", expireDays);

        // Example: with expireDays 30, the cutoff is exactly thirty days before now, to the
        // second. The mapper decides which timestamp is compared against it.
        LocalDateTime expireTime = LocalDateTime.now().minusDays(expireDays);
        return taskMapper.deleteExpiredTasks(expireTime);
    }

    /**
     * 更新本地任务状态
     *
     * @param taskId   任务ID
     * @param response 查询任务响应
     */
    private void updateLocalTaskStatus(String taskId, QueryTaskResponse response) {
        // An unknown code makes the method return without any write, so the row keeps its previous
        // state.
        NanoBananaTaskState state = NanoBananaTaskState.fromCode(response.getStatus());
        if (state == null) {
            log.warn("未知的任务状态: {}", response.getStatus());
            return;
        }

        LocalDateTime now = LocalDateTime.now();

        if (state.isFinalState()) {
            // 任务完成，更新结果或错误信息
            if (NanoBananaTaskState.SUCCESS.equals(state)) {
                // Only SUCCESS stores the output, serialised to JSON. Every other final state
                // stores the error text instead. Both variants pass now twice, and the mapper uses
                // the two timestamps.
                String outputResult = helper.toJsonString(response.getOutput());
                taskMapper.updateResult(taskId, state, outputResult, now, now);
            } else {
                taskMapper.updateError(taskId, state, response.getError(), now, now);
            }
        } else {
            // 任务进行中，只更新状态
            taskMapper.updateStatus(taskId, state, now);
        }
    }

    @Override
    @Transactional
    public String createImageEditTask(String uid, String nickname, String tenantId, String title, String prompt, String[] uploadedImageUrls,
                                      String outputFormat, String imageSize, String callBackUrl, String apiKey, String model, String aspectRatio, String resolution) {
        log.info("创建图像编辑任务，租户ID: {}, 标题: {}, 提示词: {}", tenantId, title, prompt);

        try {
            // 验证参数
            if (prompt == null || prompt.trim().isEmpty()) {
                throw new RuntimeException("提示词不能为空");
            }
            if (uploadedImageUrls == null || uploadedImageUrls.length == 0) {
                throw new RuntimeException("图片URL不能为空");
            }

            // 构建API请求URL
            String url = config.getBaseUrl() + "/api/v1/jobs/createTask";

            // 构建图片URL列表
            List<String> imageUrlList = Arrays.asList(uploadedImageUrls);

            // 构建请求体
            Map<String, Object> requestBody = new HashMap<>();

            // 构建input对象
            Map<String, Object> inputMap = new HashMap<>();
            inputMap.put("prompt", prompt);
            inputMap.put("image_urls", imageUrlList);
            // Empty strings count as missing here, so both null and an empty output format or
            // image size fall back to the configured defaults.
            if (outputFormat != null && !outputFormat.isEmpty()) {
                inputMap.put("output_format", outputFormat);
            } else {
                // 使用默认值
                inputMap.put("output_format", config.getDefaultOutputFormat());
            }
            if (imageSize != null && !imageSize.isEmpty()) {
                inputMap.put("image_size", imageSize);
            } else {
                // 使用默认值
                inputMap.put("image_size", config.getDefaultImageSize());
            }
            requestBody.put("input", inputMap);
            // 如果 model等于 "nano-banana-pro" 则需要传model
            if ("nano-banana-pro".equals(model)) {
                requestBody.put("model", ModelType.NANO_BANANA_PRO.getCode());
                // 设置纵横比
                if (aspectRatio != null && !aspectRatio.isEmpty()) {
                    requestBody.put("aspect_ratio", aspectRatio);
                }
                // 设置分辨率
                if (resolution != null && !resolution.isEmpty()) {
                    requestBody.put("resolution", resolution);
                }
            } else {
                requestBody.put("model", ModelType.NANO_BANANA_EDIT.getCode());
            }

            // 设置回调URL
            if (callBackUrl != null) {
                requestBody.put("callBackUrl", callBackUrl);
            } else {
                // 使用默认的回调URL
                requestBody.put("callBackUrl", config.getApiCallbackUrl());

            }


            // 设置请求头
            HttpHeaders headers = new HttpHeaders();
            headers.setContentType(MediaType.APPLICATION_JSON);
            headers.set("Authorization", "Bearer " + config.getApiToken());


            // 构建请求实体
            HttpEntity<Map<String, Object>> entity = new HttpEntity<>(requestBody, headers);

            // 调用API创建任务
            log.info("调用Nano Banana API: {}", url);
            // The response body is read as a raw Map, so the nested data object is pulled out by
            // key and cast below.
            ResponseEntity<Map> response = restTemplate.postForEntity(url, entity, Map.class);

            // 处理响应
            if (response.getStatusCode() == HttpStatus.OK) {
                Map<String, Object> responseBody = response.getBody();
                Object data = responseBody.get("data");
                JSONObject dataJson = new JSONObject((Map<String, Object>) data);
                // The task ID comes from data.taskId. If that key is missing, the method throws
                // before any article is saved.
                String taskId = (String) dataJson.get("taskId");
                if (taskId == null) {
                    log.error("创建图像编辑任务失败，未获取到任务ID");
                    throw new RuntimeException("创建任务失败，未获取到任务ID");
                }
                // 创建文章
                Article article = new Article();
                article.setTaskId(taskId);
                article.setTitle(title != null ? title : "图像编辑任务");
                article.setPrompt(prompt);
                article.setContent(prompt);
                // The first uploaded image becomes the main input, and the full list is joined
                // with commas. For example, ["a.png","b.png"] is stored as "a.png,b.png".
                article.setImageInput(uploadedImageUrls[0]);
                article.setImage2("");
                article.setImage3("");
                article.setVisit("0");
                article.setOriginalTitle(taskId);
                article.setImageUrls(String.join(",", uploadedImageUrls));
                article.setUid(uid);
                article.setStatusTask(0);
                article.setType(1);
                article.setCreateTime(new Date());
                article.setUpdateTime(new Date());
                // The caller-supplied API key is kept in the article's remark column.
                article.setRemark(apiKey);

                // cid --> tenantId
                article.setCid(tenantId);
                // author --> nickname
                article.setAuthor(nickname);
                // status --> true / hide --> false
                article.setStatus(true);
                article.setHide(false);

                // 保存到数据库
                int ret = articleMapper.insert(article);
                log.info("======文章新增成功: {}， 任务ID: {}，文章ID: {}======", ret, taskId, article.getId());

                // The article's database ID is returned, not the remote task ID, which is kept in
                // taskId and originalTitle.
                return article.getId().toString();
            } else {
                log.error("创建图像编辑任务失败，状态码: {}", response.getStatusCode());
                throw new RuntimeException("创建任务失败，状态码: " + response.getStatusCode());
            }
        } catch (Exception e) {
            // Every exception, including the ones thrown above, is rethrown as a new
            // RuntimeException whose message starts with the failure prefix. The transaction
            // therefore rolls back any article insert.
            log.error("创建图像编辑任务失败: {}", e.getMessage(), e);
            throw new RuntimeException("创建图像编辑任务失败: " + e.getMessage());
        }
    }
}
