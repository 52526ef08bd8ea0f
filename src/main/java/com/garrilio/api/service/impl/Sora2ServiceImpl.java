/*
 * Submits video-generation, watermark-removal and file-upload jobs to a remote job API, queries
 * job status, and forwards chat messages through a separate push gateway. Each job call builds an
 * input map and a payload that holds a model string, a callback URL and that input. It serializes
 * the payload with fastjson, POSTs it with a bearer API key, and accepts the reply only if it
 * contains data.taskId. The two basic create methods insert a new Article row keyed by the
 * returned task id, while the two pro create methods update an Article supplied by the caller; no
 * other method touches the database. The methods that send requests catch every exception and
 * return null, so callers must treat null as failure. All HTTP goes through the two private
 * helpers, which delegate to HttpRequestUtils.
 */
package com.garrilio.api.service.impl;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.garrilio.api.config.KieAIConfig;
import com.garrilio.api.helper.HttpRequestUtils;
import com.garrilio.api.mapper.ArticleMapper;
import com.garrilio.api.model.Article;
import com.garrilio.api.model.TaskStatus;
import com.garrilio.api.service.Sora2Service;

import java.util.HashMap;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.stereotype.Service;

/**
 * A Spring singleton whose injected fields are shared by all calls; no method writes to a field,
 * so each call's state lives only in local variables.
 */
@Service
public class Sora2ServiceImpl implements Sora2Service {

    private static final Logger logger = LoggerFactory.getLogger(Sora2ServiceImpl.class);

    /**
     * Persists Article rows: insert in the basic create methods, updateById in the pro ones.
     */
    @Autowired
    private ArticleMapper articleMapper;

    /**
     * Supplies the job API base URL, the default callback URL and the separate upload base URL.
     */
    @Autowired
    private KieAIConfig kieAIConfig;

    /**
     * Base of the push gateway used by the four messaging methods; the value after the colon
     * applies when the property is not set.
     */
    @Value("${push-gateway.base-url:https://push-gateway.example}")
    private String pushGatewayBaseUrl;

    /**
     * Returns the remote task id, or null when the call throws or the reply lacks data.taskId; a
     * valid id is still returned if saving the Article afterwards fails.
     */
    @Override
    public String createTextToVideoTask(String tenantId, String title, String prompt, String aspectRatio, Boolean removeWatermark, String callBackUrl, String apiKey, String uid, String nickname) {
        try {
            String url = kieAIConfig.getBaseUrl() + "/api/v1/jobs/createTask";
            Map<String, Object> input = new HashMap<>();
            input.put("prompt", prompt);
            // Optional settings are put only when non-null, so omitted values leave their keys out
            // of the JSON entirely.
            if (aspectRatio != null) {
                input.put("aspect_ratio", aspectRatio);
            }
            
            if (removeWatermark != null) {
                input.put("remove_watermark", removeWatermark);
            }
            
            // The frame count is fixed here and sent as the string "15", unlike the pro methods,
            // which send an Integer and only when the caller gives one.
            input.put("n_frames", "15");
            
            Map<String, Object> payload = new HashMap<>();
            payload.put("model", "sora-2-text-to-video");
            // A null callBackUrl falls back to the configured callback; an empty string is not
            // null and is sent as given.
            if (callBackUrl != null) {
                payload.put("callBackUrl", callBackUrl);
            }else{
                payload.put("callBackUrl",  kieAIConfig.getApiCallbackUrl());
            }
            payload.put("input", input);
            
            String jsonPayload = JSON.toJSONString(payload);
            // The full payload, prompt included, is logged at info level before it is sent.
            logger.info("创建文生视频任务请求参数: {}", jsonPayload);
            
            Map<String, String> headers = new HashMap<>();
            // The caller's apiKey is used for this request only; a null key produces the header
            // text "Bearer null".
            headers.put("Authorization", "Bearer " + apiKey);
            
            String response = postWithHeaders(url, jsonPayload, headers);
            logger.info("创建文生视频任务响应: {}", response);
            
            // A reply that is not valid JSON throws here and ends in the outer catch with null; a
            // reply without data or data.taskId returns null without logging an error.
            JSONObject result = JSON.parseObject(response);
            
            if (result == null || !result.containsKey("data")) {
                return null;
            }
            
            // getJSONObject yields null when data is JSON null, which the next check also catches.
            JSONObject data = result.getJSONObject("data");
            if (data == null || !data.containsKey("taskId")) {
                return null;
            }
            
            String taskId = data.getString("taskId");
            // 新增文章记录
            try {
                // The insert has its own try so a database failure is only logged: the remote task
                // was already created, and its id is still returned.
                Article article = new Article();
                article.setTitle(title);
                // shareTitle and aspectRatio both receive the aspect ratio, and synopsis repeats
                // the title.
                article.setShareTitle(aspectRatio);
                article.setAuthor(nickname);
                article.setUid(uid);
                article.setImageInput("");
                article.setImage2("");
                article.setImage3("");
                article.setSynopsis(title);
                article.setContent(prompt);
                article.setCid(tenantId);
                article.setVisit("0");
                // Here originalTitle holds the API key and remark holds the caller's callback URL,
                // which stays null even when the configured fallback was sent; the image-to-video
                // insert fills these two fields differently.
                article.setOriginalTitle(apiKey);
                article.setTaskId(taskId);
                article.setPrompt(prompt);
                article.setAspectRatio(aspectRatio);
                article.setRemark(callBackUrl);
                // Status 0 is the value every create path in this class writes alongside a new
                // task id.
                article.setStatusTask(0);
                int ret = articleMapper.insert(article);
                logger.info("======文章新增成功: {}======", ret);
            } catch (Exception e) {
                logger.error("更新文章表失败: {}", e.getMessage(), e);
            }
            
            return taskId;
        } catch (Exception e) {
            logger.error("创建文生视频任务失败: {}", e.getMessage(), e);
            return null;
        }
    }

    /**
     * Same flow as text-to-video, with image_urls added to the input and a different model string;
     * returns the task id or null.
     */
    @Override
    public String createImageToVideoTask(String tenantId, String title, String prompt, String[] imageUrls, String aspectRatio, Boolean removeWatermark, String callBackUrl, String apiKey, String uid, String nickname) {
        try {
            String url = kieAIConfig.getBaseUrl() + "/api/v1/jobs/createTask";
            Map<String, Object> input = new HashMap<>();
            input.put("prompt", prompt);
            // The array is put as-is and serialized as a JSON array.
            input.put("image_urls", imageUrls);
            
            if (aspectRatio != null) {
                input.put("aspect_ratio", aspectRatio);
            }
            
            if (removeWatermark != null) {
                input.put("remove_watermark", removeWatermark);
            }
            
            input.put("n_frames", "15");
            
            Map<String, Object> payload = new HashMap<>();
            payload.put("model", "sora-2-image-to-video");
            if (callBackUrl != null) {
                payload.put("callBackUrl", callBackUrl);
            }else{
                payload.put("callBackUrl",  kieAIConfig.getApiCallbackUrl());
            }
            payload.put("input", input);
            
            String jsonPayload = JSON.toJSONString(payload);
            logger.info("创建图生视频任务请求参数: {}", jsonPayload);
            
            Map<String, String> headers = new HashMap<>();
            headers.put("Authorization", "Bearer " + apiKey);
            
            String response = postWithHeaders(url, jsonPayload, headers);
            logger.info("创建图生视频任务响应: {}", response);
            
            JSONObject result = JSON.parseObject(response);
            
            if (result == null || !result.containsKey("data")) {
                return null;
            }
            
            JSONObject data = result.getJSONObject("data");
            if (data == null || !data.containsKey("taskId")) {
                return null;
            }
            
            String taskId = data.getString("taskId");
            // 新增文章记录
            try {
                Article article = new Article();
                article.setTitle(title);
                article.setShareTitle(aspectRatio);
                article.setAuthor(nickname);
                article.setUid(uid);
                // Type 2 is set only on image-to-video rows; the text-to-video insert leaves type
                // unset.
                article.setType(2);
                // Only the first image is stored; a null or empty imageUrls throws here inside the
                // inner try, so no row is written but the task id is still returned.
                article.setImageInput(imageUrls[0]);
                article.setImage2("");
                article.setImage3("");
                article.setSynopsis(title);
                article.setContent(prompt);
                article.setCid(tenantId);
                article.setVisit("0");
                // Unlike text-to-video, originalTitle gets the task id and remark gets the API
                // key.
                article.setOriginalTitle(taskId);
                article.setTaskId(taskId);
                article.setPrompt(prompt);
                article.setAspectRatio(aspectRatio);
                article.setRemark(apiKey);
                article.setStatusTask(0);
                int ret = articleMapper.insert(article);
                logger.info("======文章新增成功: {}======", ret);
            } catch (Exception e) {
                logger.error("更新文章表失败: {}", e.getMessage(), e);
            }
            
            return taskId;
        } catch (Exception e) {
            logger.error("创建图生视频任务失败: {}", e.getMessage(), e);
            return null;
        }
    }
    
    /**
     * Pro text-to-video always uses the configured callback and sends n_frames and size only when
     * given. When article has a non-null id, it writes the new task id and status 0 back to that
     * row.
     */
    @Override
    public String createProTextToVideoTask(String prompt, String aspectRatio, Integer n_frames, String size, Boolean removeWatermark, String apiKey, Article article) {
        try {
            String url = kieAIConfig.getBaseUrl() + "/api/v1/jobs/createTask";
            Map<String, Object> input = new HashMap<>();
            input.put("prompt", prompt);
            
            if (aspectRatio != null) {
                input.put("aspect_ratio", aspectRatio);
            }
            
            if (n_frames != null) {
                // Example: n_frames 10 is sent as the JSON number 10, while null leaves the key
                // out.
                input.put("n_frames", n_frames);
            }
            
            if (size != null) {
                input.put("size", size);
            }
            
            if (removeWatermark != null) {
                input.put("remove_watermark", removeWatermark);
            }
            
            Map<String, Object> payload = new HashMap<>();
            payload.put("model", "sora-2-pro-text-to-video");
            // This method takes no callback parameter, so the configured callback is always used.
            payload.put("callBackUrl", kieAIConfig.getApiCallbackUrl());
            payload.put("input", input);
            
            String jsonPayload = JSON.toJSONString(payload);
            logger.info("创建专业版本文生视频任务请求参数: {}", jsonPayload);
            
            Map<String, String> headers = new HashMap<>();
            headers.put("Authorization", "Bearer " + apiKey);
            
            String response = postWithHeaders(url, jsonPayload, headers);
            logger.info("创建专业版本文生视频任务响应: {}", response);
            
            JSONObject result = JSON.parseObject(response);
            
            if (result == null || !result.containsKey("data")) {
                return null;
            }
            
            JSONObject data = result.getJSONObject("data");
            if (data == null || !data.containsKey("taskId")) {
                return null;
            }
            
            String taskId = data.getString("taskId");
            
            // 更新文章状态
            if (article != null && article.getId() != null) {
                // The caller's Article object is changed in place. updateById has no try of its
                // own, so a database failure reaches the outer catch and returns null even though
                // the remote task exists.
                article.setTaskId(taskId);
                article.setStatusTask(0);
                articleMapper.updateById(article);
            }
            
            return taskId;
        } catch (Exception e) {
            logger.error("创建专业版本文生视频任务失败: {}", e.getMessage(), e);
            return null;
        }
    }
    
    @Override
    public String createProTextToVideoTask(String prompt, String aspectRatio, Integer n_frames, String size, Boolean removeWatermark, String apiKey) {
        // Convenience overload that passes a null article, so no database row is touched.
        return createProTextToVideoTask(prompt, aspectRatio, n_frames, size, removeWatermark, apiKey, null);
    }
    
    /**
     * Pro image-to-video follows the same rules as the pro text-to-video method, but its input
     * carries image_urls and no prompt.
     */
    @Override
    public String createProImageToVideoTask(String[] imageUrls, String aspectRatio, Integer n_frames, String size, Boolean removeWatermark, String apiKey, Article article) {
        try {
            String url = kieAIConfig.getBaseUrl() + "/api/v1/jobs/createTask";
            Map<String, Object> input = new HashMap<>();
            // No prompt key is sent for this model, only the images and the optional settings.
            input.put("image_urls", imageUrls);
            
            if (aspectRatio != null) {
                input.put("aspect_ratio", aspectRatio);
            }
            
            if (n_frames != null) {
                input.put("n_frames", n_frames);
            }
            
            if (size != null) {
                input.put("size", size);
            }
            
            if (removeWatermark != null) {
                input.put("remove_watermark", removeWatermark);
            }
            
            Map<String, Object> payload = new HashMap<>();
            payload.put("model", "sora-2-pro-image-to-video");
            payload.put("callBackUrl", kieAIConfig.getApiCallbackUrl());
            payload.put("input", input);
            
            String jsonPayload = JSON.toJSONString(payload);
            logger.info("创建专业版本图生视频任务请求参数: {}", jsonPayload);
            
            Map<String, String> headers = new HashMap<>();
            headers.put("Authorization", "Bearer " + apiKey);
            
            String response = postWithHeaders(url, jsonPayload, headers);
            logger.info("创建专业版本图生视频任务响应: {}", response);
            
            JSONObject result = JSON.parseObject(response);
            
            if (result == null || !result.containsKey("data")) {
                return null;
            }
            
            JSONObject data = result.getJSONObject("data");
            if (data == null || !data.containsKey("taskId")) {
                return null;
            }
            
            String taskId = data.getString("taskId");
            
            // 更新文章状态
            if (article != null && article.getId() != null) {
                // Same in-place update as the pro text method; a failed update makes the method
                // return null after the remote task exists.
                article.setTaskId(taskId);
                article.setStatusTask(0);
                articleMapper.updateById(article);
            }
            
            return taskId;
        } catch (Exception e) {
            logger.error("创建专业版本图生视频任务失败: {}", e.getMessage(), e);
            return null;
        }
    }
    
    @Override
    public String createProImageToVideoTask(String[] imageUrls, String aspectRatio, Integer n_frames, String size, Boolean removeWatermark, String apiKey) {
        // Convenience overload that passes a null article, so no database row is touched.
        return createProImageToVideoTask(imageUrls, aspectRatio, n_frames, size, removeWatermark, apiKey, null);
    }
    
    @Override
    public String removeWatermark(String video_url, String callBackUrl, String apiKey) {
        try {
            String url = kieAIConfig.getBaseUrl() + "/api/v1/jobs/createTask";
            Map<String, Object> input = new HashMap<>();
            input.put("video_url", video_url);
            
            Map<String, Object> payload = new HashMap<>();
            payload.put("model", "sora-watermark-remover");
            // A null callBackUrl falls back to the configured callback, as in the basic create
            // methods.
            if (callBackUrl != null) {
                payload.put("callBackUrl", callBackUrl);
            } else {
                payload.put("callBackUrl", kieAIConfig.getApiCallbackUrl());
            }
            payload.put("input", input);
            
            String jsonPayload = JSON.toJSONString(payload);
            logger.info("去除视频水印请求参数: {}", jsonPayload);
            
            Map<String, String> headers = new HashMap<>();
            headers.put("Authorization", "Bearer " + apiKey);
            
            String response = postWithHeaders(url, jsonPayload, headers);
            logger.info("去除视频水印响应: {}", response);
            
            JSONObject result = JSON.parseObject(response);
            
            if (result == null || !result.containsKey("data")) {
                return null;
            }
            
            JSONObject data = result.getJSONObject("data");
            if (data == null || !data.containsKey("taskId")) {
                return null;
            }
            
            return data.getString("taskId");
        } catch (Exception e) {
            logger.error("去除视频水印失败: {}", e.getMessage(), e);
            return null;
        }
    }
    
    @Override
    public TaskStatus getTaskStatus(String taskId, String apiKey) {
        try {
            String url = kieAIConfig.getBaseUrl() + "/api/v1/jobs/recordInfo?taskId=" + taskId;
            
            Map<String, String> headers = new HashMap<>();
            headers.put("Authorization", "Bearer " + apiKey);
            
            String response = getWithHeaders(url, headers);
            logger.info("查询任务状态响应: {}", response);
            
            JSONObject responseJson = JSON.parseObject(response);
            if (responseJson == null || !responseJson.containsKey("data")) {
                return null;
            }
            
            JSONObject data = responseJson.getJSONObject("data");
            // Unlike the create methods, this does not check for taskId inside data; absent fields
            // come back null, the Long times included.
            if (data == null) {
                return null;
            }
            
            TaskStatus taskStatus = new TaskStatus();
            taskStatus.setTaskId(data.getString("taskId"));
            taskStatus.setModel(data.getString("model"));
            taskStatus.setParam(data.getString("param"));
            taskStatus.setState(data.getString("state"));
            taskStatus.setFailCode(data.getString("failCode"));
            taskStatus.setFailMsg(data.getString("failMsg"));
            taskStatus.setCompleteTime(data.getLong("completeTime"));
            taskStatus.setCreateTime(data.getLong("createTime"));
            taskStatus.setUpdateTime(data.getLong("updateTime"));
            
            // 解析resultJson
            String resultJsonStr = data.getString("resultJson");
            // resultJson arrives as a string that holds JSON, so it needs its own parse; when it
            // is null or empty, resultUrls stays unset.
            if (resultJsonStr != null && !resultJsonStr.isEmpty()) {
                try {
                    JSONObject resultJson = JSON.parseObject(resultJsonStr);
                    if (resultJson != null && resultJson.containsKey("resultUrls")) {
                        // The string is parsed a second time and bound onto a TaskStatus so
                        // fastjson converts the array to String[]; only that field is copied to
                        // the returned status.
                        String[] resultUrls = JSON.parseObject(resultJsonStr, TaskStatus.class).getResultUrls();
                        taskStatus.setResultUrls(resultUrls);
                    }
                } catch (Exception e) {
                    // A malformed resultJson is only warned about, and the status is still
                    // returned without URLs.
                    logger.warn("解析resultJson失败: {}", e.getMessage());
                }
            }
            
            return taskStatus;
        } catch (Exception e) {
            logger.error("查询任务状态失败: {}", e.getMessage(), e);
            return null;
        }
    }
    
    /**
     * Shared POST helper for every request in this class; passes null as the third argument of
     * HttpRequestUtils.postWithHeaders and returns whatever that call returns.
     */
    private String postWithHeaders(String url, String jsonPayload, Map<String, String> headers) {
        return HttpRequestUtils.postWithHeaders(url, jsonPayload, null, headers);
    }

    @Override
    public Map<String, Object> uploadFile(String fileUrl, String uploadPath, String fileName, String apiKey) {
        try {
            // Uses the upload base URL, not the job base URL the other job calls use.
            String url = kieAIConfig.getApiUploadBaseUrl() + "/api/file-url-upload";
            logger.info("开始上传文件到Kie AI: {}", url);
            
            // 构建请求参数
            JSONObject params = new JSONObject();
            params.put("fileUrl", fileUrl);
            // Empty strings are treated like null and left out of the request.
            if (uploadPath != null && !uploadPath.isEmpty()) {
                params.put("uploadPath", uploadPath);
            }
            if (fileName != null && !fileName.isEmpty()) {
                params.put("fileName", fileName);
            }
            
            // 构建请求头
            Map<String, String> headers = new HashMap<>();
            headers.put("Authorization", "Bearer " + apiKey);
            // Only this job-API call sets Content-Type explicitly; the create and status calls
            // send only Authorization.
            headers.put("Content-Type", "application/json");
            
            // 发送POST请求
            String response = postWithHeaders(url, params.toJSONString(), headers);
            logger.info("文件上传响应: {}", response);
            
            // A null or empty body returns null before parsing.
            if (response == null || response.isEmpty()) {
                return null;
            }
            
            // 解析返回的JSON数据
            JSONObject jsonResponse = JSON.parseObject(response);
            Map<String, Object> result = new HashMap<>();
            // These three keys are always put, even when the reply lacks them and their values
            // come back null.
            result.put("msg", jsonResponse.getString("msg"));
            result.put("code", jsonResponse.getInteger("code"));
            result.put("success", jsonResponse.getBoolean("success"));
            
            if (jsonResponse != null && jsonResponse.containsKey("data")) {
                JSONObject data = jsonResponse.getJSONObject("data");
                if (data != null) {
                    // The returned fileUrl is rebuilt from the upload base plus filePath, e.g.
                    // base {base} and filePath img/a.png give {base}/img/a.png; downloadUrl is
                    // passed through unchanged.
                    String uploadedFileUrl = kieAIConfig.getApiUploadBaseUrl()+"/" + data.getString("filePath");
                    String downloadUrl = data.getString("downloadUrl");
                    
                    result.put("fileUrl", uploadedFileUrl);
                    result.put("downloadUrl", downloadUrl);
                }
            }
            
            return result;
        } catch (Exception e) {
            logger.error("上传文件到Kie AI失败: {}", e.getMessage(), e);
            return null;
        }
    }

    @Override
    public String pushTextToLarkBot(String webhookUrl, String content) {
        try {
            // 构建请求体参数
            Map<String, Object> payload = new HashMap<>();
            payload.put("webhookUrl", webhookUrl);
            payload.put("content", content);
            
            String jsonPayload = JSON.toJSONString(payload);
            logger.info("推送文本消息到飞书机器人请求参数: {}", jsonPayload);
            
            // 设置请求头
            Map<String, String> headers = new HashMap<>();
            headers.put("Content-Type", "application/json");
            // The route is appended to the configured gateway base, so the base must not end in a
            // slash if a double slash is to be avoided.
            String larkPushApiUrl = pushGatewayBaseUrl + "/larkbot/push/text-at-all";
            // 发送POST请求
            String response = postWithHeaders(larkPushApiUrl, jsonPayload, headers);
            logger.info("推送文本消息到飞书机器人响应: {}", response);

            return response;
        } catch (Exception e) {
            logger.error("推送文本消息到飞书机器人失败: {}", e.getMessage(), e);
            return null;
        }
    }

    @Override
    public String pushMarkdownToWxBot(String webhookUrl, String content) {
        try {
            // 构建请求体参数
            Map<String, Object> payload = new HashMap<>();
            payload.put("webhookUrl", webhookUrl);
            payload.put("content", content);
            
            String jsonPayload = JSON.toJSONString(payload);
            logger.info("推送Markdown消息到企业微信机器人请求参数: {}", jsonPayload);
            
            // 设置请求头
            Map<String, String> headers = new HashMap<>();
            headers.put("Content-Type", "application/json");
            String wxPushApiUrl = pushGatewayBaseUrl + "/wxbot/push/markdown";
            // 发送POST请求
            String response = postWithHeaders(wxPushApiUrl, jsonPayload, headers);
            logger.info("推送Markdown消息到企业微信机器人响应: {}", response);

            return response;
        } catch (Exception e) {
            logger.error("推送Markdown消息到企业微信机器人失败: {}", e.getMessage(), e);
            return null;
        }
    }

    @Override
    public String sendTextToPersonalWechat(String content, String guid, String toUsername) {
        try {
            // 构建请求体参数
            Map<String, Object> payload = new HashMap<>();
            payload.put("content", content);
            payload.put("guid", guid);
            payload.put("toUsername", toUsername);
            
            String jsonPayload = JSON.toJSONString(payload);
            logger.info("个微发送文本消息请求参数: {}", jsonPayload);
            
            // 设置请求头
            Map<String, String> headers = new HashMap<>();
            headers.put("Content-Type", "application/json");
            String personalWechatApiUrl = pushGatewayBaseUrl + "/wxbot/saas/send-text";
            
            // 发送POST请求
            String response = postWithHeaders(personalWechatApiUrl, jsonPayload, headers);
            logger.info("个微发送文本消息响应: {}", response);

            return response;
        } catch (Exception e) {
            logger.error("个微发送文本消息失败: {}", e.getMessage(), e);
            return null;
        }
    }

    @Override
    public String sendMiniProgramToPersonalWechat(String aesKey, String appicon, String appid, String appname, 
            String fileId, String fileMd5, Integer fileSize, String guid, String pagePath, 
            String title, String toUsername, String username) {
        try {
            // 构建请求体参数
            Map<String, Object> payload = new HashMap<>();
            payload.put("aesKey", aesKey);
            payload.put("appicon", appicon);
            payload.put("appid", appid);
            payload.put("appname", appname);
            payload.put("fileId", fileId);
            payload.put("fileMd5", fileMd5);
            payload.put("fileSize", fileSize);
            payload.put("guid", guid);
            payload.put("pagePath", pagePath);
            payload.put("title", title);
            payload.put("toUsername", toUsername);
            payload.put("username", username);
            
            String jsonPayload = JSON.toJSONString(payload);
            logger.info("个微发送小程序消息请求参数: {}", jsonPayload);
            
            // 设置请求头
            Map<String, String> headers = new HashMap<>();
            headers.put("Content-Type", "application/json");
            String personalWechatMiniProgramApiUrl = pushGatewayBaseUrl + "/wxbot/saas/advanced/send-mini-app";
            
            // 发送POST请求
            String response = postWithHeaders(personalWechatMiniProgramApiUrl, jsonPayload, headers);
            logger.info("个微发送小程序消息响应: {}", response);

            return response;
        } catch (Exception e) {
            logger.error("个微发送小程序消息失败: {}", e.getMessage(), e);
            return null;
        }
    }
    
    /**
     * GET helper used only by getTaskStatus; passes null as the second argument of
     * HttpRequestUtils.getWithHeaders.
     */
    private String getWithHeaders(String url, Map<String, String> headers) {
        return HttpRequestUtils.getWithHeaders(url, null, headers);
    }
}
