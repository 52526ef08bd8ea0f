/*
 * Bridges the application's recognition request and status objects to the Tencent Cloud speech
 * recognition SDK. Each public call builds a fresh AsrClient from the injected configuration and
 * copies request fields onto an SDK request. Engine model, channel count and text format come from
 * configuration defaults when the request leaves them null. Asynchronous file recognition takes
 * two steps: createRecognitionTask returns a task id that queryTaskStatus later polls, while
 * sentenceRecognition returns its result in one call. Status codes 0 to 3 are shared by both
 * response types, and SDK exceptions become status-3 responses with error code -1 rather than
 * thrown errors.
 */
package com.garrilio.api.service.impl;

import com.alibaba.fastjson.JSON;
import com.garrilio.api.config.TencentAsrConfig;
import com.garrilio.api.dto.TencentAsrRequest;
import com.garrilio.api.dto.TencentAsrResponse;
import com.garrilio.api.dto.TencentAsrTaskStatus;
import com.garrilio.api.service.TencentAsrService;
import com.tencentcloudapi.asr.v20190614.AsrClient;
import com.tencentcloudapi.asr.v20190614.models.CreateRecTaskRequest;
import com.tencentcloudapi.asr.v20190614.models.CreateRecTaskResponse;
import com.tencentcloudapi.asr.v20190614.models.DescribeTaskStatusRequest;
import com.tencentcloudapi.asr.v20190614.models.DescribeTaskStatusResponse;
import com.tencentcloudapi.asr.v20190614.models.SentenceRecognitionRequest;
import com.tencentcloudapi.asr.v20190614.models.SentenceRecognitionResponse;
import com.tencentcloudapi.asr.v20190614.models.TaskStatus;
import com.tencentcloudapi.common.Credential;
import com.tencentcloudapi.common.exception.TencentCloudSDKException;
import com.tencentcloudapi.common.profile.ClientProfile;
import com.tencentcloudapi.common.profile.HttpProfile;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

/**
 * 腾讯云语音识别服务实现类
 */
@Service
public class TencentAsrServiceImpl implements TencentAsrService {

    private static final Logger logger = LoggerFactory.getLogger(TencentAsrServiceImpl.class);

    /**
     * Supplies credentials, endpoint, protocol, region, millisecond timeouts and the fallback
     * request values, and is read afresh on every call because no client is cached.
     */
    @Autowired
    private TencentAsrConfig asrConfig;

    /**
     * 获取腾讯云语音识别客户端
     */
    private AsrClient getAsrClient() {
        // Any exception inside this block, including the two missing-key checks, is logged and
        // rethrown as a RuntimeException that carries only the original message. Callers catch
        // only TencentCloudSDKException, so these errors propagate out of every public method.
        try {
            // 从配置类中获取密钥
            if (asrConfig.getSecretId() == null || asrConfig.getSecretId().isEmpty()) {
                throw new RuntimeException("腾讯云 SecretId 未配置");
            }
            if (asrConfig.getSecretKey() == null || asrConfig.getSecretKey().isEmpty()) {
                throw new RuntimeException("腾讯云 SecretKey 未配置，请通过环境变量 TENCENT_SECRET_KEY 或配置文件设置");
            }

            // Only the first eight characters of the SecretId are logged; a shorter id makes
            // substring throw, and the catch below wraps that.
            logger.debug("初始化ASR客户端 - SecretId: {}***, Region: {}",
                    asrConfig.getSecretId().substring(0, 8), asrConfig.getRegion());

            // 创建认证对象
            Credential cred = new Credential(asrConfig.getSecretId(), asrConfig.getSecretKey());

            // 配置HTTP客户端
            HttpProfile httpProfile = new HttpProfile();
            httpProfile.setEndpoint(asrConfig.getEndpoint());
            httpProfile.setProtocol(asrConfig.getProtocol());
            // Configuration timeouts are in milliseconds but the SDK profile takes seconds, and
            // integer division truncates: 5000 gives 5, 1500 gives 1, and anything below 1000
            // gives 0.
            httpProfile.setConnTimeout(asrConfig.getConnectTimeout() / 1000); // 转换为秒
            httpProfile.setReadTimeout(asrConfig.getReadTimeout() / 1000); // 转换为秒

            // 配置客户端
            ClientProfile clientProfile = new ClientProfile();
            clientProfile.setHttpProfile(httpProfile);

            // 创建客户端对象
            return new AsrClient(cred, asrConfig.getRegion(), clientProfile);

        } catch (Exception e) {
            logger.error("创建ASR客户端失败", e);
            throw new RuntimeException("创建ASR客户端失败: " + e.getMessage());
        }
    }

    /**
     * Submits an asynchronous recognition task and returns at once with status 0 and the task id
     * as a string. The caller then polls queryTaskStatus with that id to get the result.
     */
    @Override
    public TencentAsrResponse createRecognitionTask(TencentAsrRequest request) {
        logger.info("创建语音识别任务，参数：{}", JSON.toJSONString(request));

        try {
            // 创建客户端
            AsrClient client = getAsrClient();

            // 创建请求对象
            CreateRecTaskRequest req = new CreateRecTaskRequest();

            // 设置引擎模型类型
            req.setEngineModelType(request.getEngineModelType() != null ?
                    request.getEngineModelType() : asrConfig.getDefaultEngineModel());

            // 设置声道数
            req.setChannelNum(request.getChannelNum() != null ?
                    request.getChannelNum().longValue() : asrConfig.getDefaultChannelNum().longValue());

            // 设置结果文本格式
            req.setResTextFormat(request.getResTextFormat() != null ?
                    request.getResTextFormat().longValue() : asrConfig.getDefaultResTextFormat().longValue());

            // 设置音频源类型
            req.setSourceType(request.getSourceType() != null ?
                    request.getSourceType().longValue() : 0L);

            // 设置音频数据
            if (request.getSourceType() != null && request.getSourceType() == 1) {
                // Base64编码的音频数据
                req.setData(request.getData());
                // DataLen is passed on exactly as given, not computed from the data. For any
                // source type other than 1, including null (which is sent as 0), only the URL is
                // set.
                req.setDataLen(request.getDataLen());
            } else {
                // 音频URL
                req.setUrl(request.getUrl());
            }

            // 设置可选参数
            if (request.getCallbackUrl() != null && !request.getCallbackUrl().isEmpty()) {
                // Empty strings are treated like null, so a blank callback or hotword field is
                // left off the request.
                req.setCallbackUrl(request.getCallbackUrl());
            }

            if (request.getHotwordId() != null && !request.getHotwordId().isEmpty()) {
                req.setHotwordId(request.getHotwordId());
            }

            // Each boolean flag is sent as 1 only when it is true; false or null leaves the SDK
            // field unset, so it is omitted from the request.
            if (request.getFilterDirty() != null && request.getFilterDirty()) {
                req.setFilterDirty(1L);
            }

            if (request.getFilterModal() != null && request.getFilterModal()) {
                req.setFilterModal(1L);
            }

            if (request.getConvertNumMode() != null && request.getConvertNumMode()) {
                req.setConvertNumMode(1L);
            }

            // 调用创建任务接口
            CreateRecTaskResponse resp = client.CreateRecTask(req);

            // The numeric TaskId is turned into a string for the response, and queryTaskStatus
            // parses it back with Long.parseLong.
            logger.info("创建语音识别任务成功，TaskId: {}, RequestId: {}",
                    resp.getData().getTaskId(), resp.getRequestId());

            // 转换为统一响应格式
            return TencentAsrResponse.builder()
                    .taskId(String.valueOf(resp.getData().getTaskId()))
                    .status(0) // 等待处理
                    .statusStr("等待处理")
                    .requestId(resp.getRequestId())
                    .errorCode(0)
                    .errorMsg("成功")
                    .build();

        } catch (TencentCloudSDKException e) {
            // The failure response carries no taskId or requestId, only status 3, error code -1
            // and the SDK message.
            logger.error("创建语音识别任务失败", e);
            return TencentAsrResponse.builder()
                    .status(3) // 失败
                    .statusStr("失败")
                    .errorCode(-1)
                    .errorMsg(e.getMessage())
                    .build();
        }
    }

    /**
     * Polls one task and copies its status and result straight from the SDK's TaskStatus. On a
     * successful query errorCode is always 0, so a failed recognition shows up as status 3 with
     * errorMsg, while -1 means the query itself failed.
     */
    @Override
    public TencentAsrTaskStatus queryTaskStatus(String taskId) {
        logger.info("查询识别任务状态，TaskId: {}", taskId);

        try {
            // 创建客户端
            AsrClient client = getAsrClient();

            // 创建请求对象
            DescribeTaskStatusRequest req = new DescribeTaskStatusRequest();
            // A non-numeric taskId throws NumberFormatException here, which the SDK-exception
            // handler does not catch, so it reaches the caller.
            req.setTaskId(Long.parseLong(taskId));

            // 调用查询任务状态接口
            DescribeTaskStatusResponse resp = client.DescribeTaskStatus(req);

            // 获取任务状态
            TaskStatus taskStatus = resp.getData();

            // ResultDetail is serialized to a JSON string for the response, and null stays null; a
            // null error message becomes an empty string.
            logger.info("查询识别任务状态成功，Status: {}, Result: {}",
                    taskStatus.getStatus(), taskStatus.getResult());

            // 转换任务状态字符串
            String statusStr = getStatusStr(taskStatus.getStatus().intValue());

            // 构建响应
            return TencentAsrTaskStatus.builder()
                    .taskId(taskId)
                    .status(taskStatus.getStatus().intValue())
                    .statusStr(statusStr)
                    .result(taskStatus.getResult())
                    .audioDuration(taskStatus.getAudioDuration() != null ?
                            taskStatus.getAudioDuration().floatValue() : null)
                    .errorCode(0)
                    .errorMsg(taskStatus.getErrorMsg() != null ? taskStatus.getErrorMsg() : "")
                    .resultDetail(taskStatus.getResultDetail() != null ?
                            JSON.toJSONString(taskStatus.getResultDetail()) : null)
                    .build();

        } catch (TencentCloudSDKException e) {
            logger.error("查询识别任务状态失败", e);
            // The task id is kept so the caller can match the failed query to its task, and the
            // status string marks a failed query rather than a failed recognition.
            return TencentAsrTaskStatus.builder()
                    .taskId(taskId)
                    .status(3) // 失败
                    .statusStr("查询失败")
                    .errorCode(-1)
                    .errorMsg(e.getMessage())
                    .build();
        }
    }

    /**
     * Runs synchronous short-audio recognition, so the result comes back in this one call with
     * status 2 and no taskId. It maps fields like createRecognitionTask, except that the engine
     * model goes to EngSerViceType, no callback or channel settings are sent, and voice format and
     * word info are added.
     */
    @Override
    public TencentAsrResponse sentenceRecognition(TencentAsrRequest request) {
        logger.info("一句话识别，参数：{}", JSON.toJSONString(request));

        try {
            // 创建客户端
            AsrClient client = getAsrClient();

            // 创建请求对象
            SentenceRecognitionRequest req = new SentenceRecognitionRequest();

            // 设置语音识别服务类型
            req.setEngSerViceType(request.getEngineModelType() != null ?
                    request.getEngineModelType() : asrConfig.getDefaultEngineModel());

            // 设置音频源类型
            req.setSourceType(request.getSourceType() != null ?
                    request.getSourceType().longValue() : 0L);

            // 设置语音格式
            req.setVoiceFormat(request.getVoiceFormat() != null && !request.getVoiceFormat().isEmpty() ?
                    request.getVoiceFormat() : getVoiceFormat(request.getUrl()));

            // 设置音频数据
            if (request.getSourceType() != null && request.getSourceType() == 1) {
                // Base64编码的音频数据
                req.setData(request.getData());
                // When no voice format is given, it is guessed from the URL even for source type
                // 1; a null or empty URL there makes the guess fall back to wav.
                req.setDataLen(request.getDataLen());
            } else {
                // 音频URL
                req.setUrl(request.getUrl());
            }

            // 设置可选参数
            if (request.getHotwordId() != null && !request.getHotwordId().isEmpty()) {
                req.setHotwordId(request.getHotwordId());
            }

            if (request.getFilterDirty() != null && request.getFilterDirty()) {
                req.setFilterDirty(1L);
            }

            if (request.getFilterModal() != null && request.getFilterModal()) {
                req.setFilterModal(1L);
            }

            if (request.getConvertNumMode() != null && request.getConvertNumMode()) {
                req.setConvertNumMode(1L);
            }

            // Word info is only switched on or off here; the response's resultDetail is always
            // null whatever this flag is.
            if (request.getWordInfo() != null && request.getWordInfo()) {
                req.setWordInfo(1L);
            }

            // 调用一句话识别接口
            SentenceRecognitionResponse resp = client.SentenceRecognition(req);

            logger.info("一句话识别成功，Result: {}, RequestId: {}",
                    resp.getResult(), resp.getRequestId());

            // 转换为统一响应格式
            return TencentAsrResponse.builder()
                    .status(2) // 识别成功
                    .statusStr("识别成功")
                    .result(resp.getResult())
                    .audioDuration(resp.getAudioDuration() != null ?
                            resp.getAudioDuration().floatValue() : null)
                    .resultDetail(null)
                    .requestId(resp.getRequestId())
                    .errorCode(0)
                    .errorMsg("成功")
                    .build();

        } catch (TencentCloudSDKException e) {
            // Uses the same failure mapping as createRecognitionTask: status 3, error code -1 and
            // the SDK message, with no requestId.
            logger.error("一句话识别失败", e);
            return TencentAsrResponse.builder()
                    .status(3) // 失败
                    .statusStr("失败")
                    .errorCode(-1)
                    .errorMsg(e.getMessage())
                    .build();
        }
    }

    /**
     * 获取状态字符串
     */
    private String getStatusStr(int status) {
        // Maps the numeric task states to display strings, and any value outside 0 to 3 gets the
        // unknown label instead of failing.
        switch (status) {
            case 0:
                return "等待处理";
            case 1:
                return "执行中";
            case 2:
                return "识别成功";
            case 3:
                return "识别失败";
            default:
                return "未知状态";
        }
    }

    /**
     * 根据URL推断语音格式
     */
    private String getVoiceFormat(String url) {
        // A null or empty URL falls back to wav, just like an extension that is not recognized.
        if (url == null || url.isEmpty()) {
            return "wav"; // 默认格式
        }

        // Lowercases the URL and cuts it at the first ? or #, so a query or fragment does not hide
        // the extension: "a/b.MP3?t=1" becomes "a/b.mp3" and yields mp3. Suffixes are checked in
        // this order and the first match wins.
        String lowerUrl = url.toLowerCase().split("[?#]")[0];
        if (lowerUrl.endsWith(".wav")) {
            return "wav";
        } else if (lowerUrl.endsWith(".mp3")) {
            return "mp3";
        } else if (lowerUrl.endsWith(".pcm")) {
            return "pcm";
        } else if (lowerUrl.endsWith(".silk")) {
            return "silk";
        } else if (lowerUrl.endsWith(".speex")) {
            return "speex";
        } else if (lowerUrl.endsWith(".amr")) {
            return "amr";
        } else if (lowerUrl.endsWith(".m4a")) {
            return "m4a";
        }

        // Any other ending, such as .ogg or no extension at all, also gives wav.
        return "wav"; // 默认格式
    }
}
