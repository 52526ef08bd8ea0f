/*
 * Receives completion callbacks from external AI tasks for diet check-ins and turns each
 * successful result into a community post. Each handler runs the same pipeline: it parses the raw
 * JSON payload into a TaskStatus, finds the check-in record by task id, and checks that record's
 * per-feature flag. It then branches on the task state. The analysis path also calls a Coze
 * workflow and falls back to figures already stored on the check-in when that call cannot be made
 * or fails. After a post is created, a best-effort chat-bot notification is sent; its failure
 * never changes the HTTP response.
 */
package com.garrilio.api.controller;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.garrilio.api.config.DataSource;
import com.garrilio.api.dto.ResponseResult;
import com.garrilio.api.dto.coze.CozeBaseResponse;
import com.garrilio.api.dto.coze.CozeWorkflowRequest;
import com.garrilio.api.mapper.UserSignMapper;
import com.garrilio.api.model.CommunityPost;
import com.garrilio.api.model.TaskStatus;
import com.garrilio.api.model.UserSign;
import com.garrilio.api.service.CommunityPostService;
import com.garrilio.api.service.CozeService;
import com.garrilio.api.service.Sora2Service;

import io.swagger.v3.oas.annotations.Operation;
import io.swagger.v3.oas.annotations.Parameter;
import io.swagger.v3.oas.annotations.media.Content;
import io.swagger.v3.oas.annotations.media.Schema;
import io.swagger.v3.oas.annotations.responses.ApiResponse;
import io.swagger.v3.oas.annotations.responses.ApiResponses;
import io.swagger.v3.oas.annotations.tags.Tag;

import java.util.HashMap;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RestController;

/**
 * 饮食打卡AI回调接口
 * 处理AI视频生成回调和AI图片识别回调
 */
@RestController
@RequestMapping("/api/diet-checkin/callback")
@Tag(name = "饮食打卡回调接口", description = "饮食打卡AI任务回调处理")
public class DietCheckInCallbackController {

    private static final Logger logger = LoggerFactory.getLogger(DietCheckInCallbackController.class);

    /**
     * Resolves the callback's task id back to the check-in record that started the task; both
     * handlers depend on this lookup.
     */
    @Autowired
    private UserSignMapper userSignMapper;

    @Autowired
    private CommunityPostService communityPostService;

    /**
     * Used only on the analysis path, to run the nutrition-analysis workflow.
     */
    @Autowired
    private CozeService cozeService;

    /**
     * Used here only for its text push to a chat bot when a post has been published.
     */
    @Autowired
    private Sora2Service sora2Service;

    /**
     * The trailing colon makes the value an empty string when the property is absent, which sends
     * every analysis down the stored-data fallback.
     */
    @Value("${coze.workflow.diet-analysis-id:}")
    private String dietAnalysisWorkflowId;

    /**
     * 处理AI视频生成回调
     * 视频生成完成后调用此接口
     */
    @PostMapping("/video")
    @Operation(summary = "处理AI视频生成回调", description = "处理饮食打卡AI视频生成完成后的回调通知")
    @ApiResponses(value = {
            @ApiResponse(responseCode = "200", description = "处理成功", content = @Content(schema = @Schema(implementation = String.class))),
            @ApiResponse(responseCode = "400", description = "参数错误", content = @Content),
            @ApiResponse(responseCode = "500", description = "处理失败", content = @Content)
    })
    @DataSource(name = "shop_msh")
    public ResponseResult<String> handleVideoCallback(
            @Parameter(description = "回调通知数据", required = true)
            @RequestBody String payload) {

        // Any exception escaping the steps below becomes a 500 result carrying the exception
        // message, so the caller always gets a ResponseResult body.
        try {
            logger.info("=======饮食打卡：收到AI视频生成回调======, payload: {}", payload);

            // 解析回调数据
            TaskStatus taskResult = parseTaskResult(payload);
            // A null TaskStatus means the payload was not JSON, lacked a "data" object, or failed
            // to parse; only this case and a missing task id produce a 400.
            if (taskResult == null || taskResult.getTaskId() == null) {
                return ResponseResult.fail(400, "无法解析回调数据");
            }

            String taskId = taskResult.getTaskId();
            logger.info("饮食打卡AI视频回调，taskId: {}, state: {}", taskId, taskResult.getState());

            // 根据taskId查找打卡记录
            UserSign userSign = userSignMapper.selectByTaskId(taskId);
            // Unknown task ids are answered with success rather than an error, so the caller is
            // told the callback was accepted even though nothing was done.
            if (userSign == null) {
                logger.warn("未找到对应的打卡记录，taskId: {}", taskId);
                return ResponseResult.success("任务ID信息不存在于打卡记录中");
            }

            // 校验该打卡记录是否启用了AI视频生成
            if (userSign.getEnableAIVideo() == null || userSign.getEnableAIVideo() != 1) {
                // The flag must be exactly 1; null or any other value skips processing and still
                // reports success.
                logger.info("该打卡记录未启用AI视频生成，跳过处理，打卡记录ID: {}", userSign.getId());
                return ResponseResult.success("该打卡记录未启用AI视频生成");
            }

            // 处理任务结果
            if ("success".equalsIgnoreCase(taskResult.getState())) {
                // 成功：获取视频URL
                String videoUrl = null;
                // Only the first URL is used. If resultUrls was absent or failed to parse,
                // videoUrl stays null and the response below is a failure.
                if (taskResult.getResultUrls() != null && taskResult.getResultUrls().length > 0) {
                    videoUrl = taskResult.getResultUrls()[0];
                }

                if (videoUrl != null) {
                    // 创建社区帖子
                    CommunityPost post = communityPostService.createPostFromSignWithVideo(userSign, videoUrl);

                    // A null post from the service is the only signal that publishing failed; no
                    // notification is sent in that case.
                    if (post != null) {
                        logger.info("成功创建饮食打卡视频帖子，帖子ID: {}, 打卡记录ID: {}", post.getPostId(), userSign.getId());

                        // 发送通知（飞书推送）
                        sendNotification(userSign, post, "视频生成完成");

                        return ResponseResult.success("饮食打卡视频发布成功，帖子ID: " + post.getPostId());
                    } else {
                        logger.error("创建饮食打卡视频帖子失败，打卡记录ID: {}", userSign.getId());
                        return ResponseResult.fail("创建社区帖子失败");
                    }
                } else {
                    // State was "success" but no usable URL was found, so no post is created.
                    return ResponseResult.fail("视频URL为空");
                }

            } else if ("fail".equalsIgnoreCase(taskResult.getState())) {
                // 失败
                logger.error("AI视频生成任务失败，taskId: {}, 失败原因: {}", taskId, taskResult.getFailMsg());
                // A failed task is reported as a successful callback; failMsg may be null, which
                // yields the text "null" in the message.
                return ResponseResult.success("AI视频生成任务失败: " + taskResult.getFailMsg());
            } else {
                // 其他状态
                return ResponseResult.success("回调处理完成，taskId: " + taskId);
            }

        } catch (Exception e) {
            // States other than "success" or "fail", including a null state, take the preceding
            // branch and change nothing.
            logger.error("处理饮食打卡AI视频回调失败：{}", e.getMessage(), e);
            return ResponseResult.fail(500, "处理回调通知失败：" + e.getMessage());
        }
    }

    /**
     * 处理AI分析回调
     * 图片识别完成后调用此接口，再调用Coze工作流进行营养分析
     */
    @PostMapping("/analysis")
    @Operation(summary = "处理AI分析回调", description = "处理饮食打卡AI图片识别完成后的回调通知，并调用Coze进行营养分析")
    @ApiResponses(value = {
            @ApiResponse(responseCode = "200", description = "处理成功", content = @Content(schema = @Schema(implementation = String.class))),
            @ApiResponse(responseCode = "400", description = "参数错误", content = @Content),
            @ApiResponse(responseCode = "500", description = "处理失败", content = @Content)
    })
    @DataSource(name = "shop_msh")
    public ResponseResult<String> handleAnalysisCallback(
            @Parameter(description = "回调通知数据", required = true)
            @RequestBody String payload) {

        try {
            logger.info("=======饮食打卡：收到AI分析回调======, payload: {}", payload);

            // 解析回调数据
            TaskStatus taskResult = parseTaskResult(payload);
            if (taskResult == null || taskResult.getTaskId() == null) {
                return ResponseResult.fail(400, "无法解析回调数据");
            }

            String taskId = taskResult.getTaskId();
            logger.info("饮食打卡AI分析回调，taskId: {}, state: {}", taskId, taskResult.getState());

            // 根据taskId查找打卡记录
            UserSign userSign = userSignMapper.selectByTaskId(taskId);
            if (userSign == null) {
                logger.warn("未找到对应的打卡记录，taskId: {}", taskId);
                return ResponseResult.success("任务ID信息不存在于打卡记录中");
            }

            // 校验该打卡记录是否启用了AI分析
            if (userSign.getEnableAIAnalysis() == null || userSign.getEnableAIAnalysis() != 1) {
                logger.info("该打卡记录未启用AI分析，跳过处理，打卡记录ID: {}", userSign.getId());
                return ResponseResult.success("该打卡记录未启用AI分析");
            }

            // 处理任务结果
            if ("success".equalsIgnoreCase(taskResult.getState())) {
                // 图片识别成功，调用Coze进行营养分析
                try {
                    // Inside this try, workflow problems become a plain failure rather than the
                    // outer 500. callDietAnalysisWorkflow itself already returns fallback data on
                    // most errors.
                    Map<String, Object> analysisResult = callDietAnalysisWorkflow(userSign, taskResult);

                    if (analysisResult != null) {
                        // 将分析结果发布到社区
                        String aiAnalysisJson = JSON.toJSONString(analysisResult.get("analysis"));
                        // The analysis and the meal plan are serialised separately. A null
                        // mealPlan is passed as null instead of being serialised.
                        String mealPlanJson = analysisResult.get("mealPlan") != null ? JSON.toJSONString(analysisResult.get("mealPlan")) : null;

                        // The post is built from the check-in plus both JSON strings; as on the
                        // video path, a null return means creation failed.
                        CommunityPost post = communityPostService.createPostFromSignWithAnalysis(userSign, aiAnalysisJson, mealPlanJson);

                        if (post != null) {
                            logger.info("成功创建饮食打卡分析帖子，帖子ID: {}, 打卡记录ID: {}", post.getPostId(), userSign.getId());

                            // 发送通知（飞书推送）
                            sendNotification(userSign, post, "营养分析完成");

                            return ResponseResult.success("饮食打卡分析发布成功，帖子ID: " + post.getPostId());
                        } else {
                            logger.error("创建饮食打卡分析帖子失败，打卡记录ID: {}", userSign.getId());
                            return ResponseResult.fail("创建社区帖子失败");
                        }
                    } else {
                        logger.error("Coze饮食分析工作流返回结果为空");
                        return ResponseResult.fail("AI分析失败");
                    }

                } catch (Exception e) {
                    // Exceptions here come from serialisation, post creation or the notification
                    // step, since workflow call errors are handled inside
                    // callDietAnalysisWorkflow.
                    logger.error("调用Coze饮食分析工作流失败: {}", e.getMessage(), e);
                    return ResponseResult.fail("调用AI分析失败: " + e.getMessage());
                }

            } else if ("fail".equalsIgnoreCase(taskResult.getState())) {
                // 失败
                logger.error("AI图片识别任务失败，taskId: {}, 失败原因: {}", taskId, taskResult.getFailMsg());
                // Mirrors the video path: a failed recognition task is still acknowledged with
                // success.
                return ResponseResult.success("AI图片识别任务失败: " + taskResult.getFailMsg());
            } else {
                // 其他状态
                return ResponseResult.success("回调处理完成，taskId: " + taskId);
            }

        } catch (Exception e) {
            logger.error("处理饮食打卡AI分析回调失败：{}", e.getMessage(), e);
            return ResponseResult.fail(500, "处理回调通知失败：" + e.getMessage());
        }
    }

    /**
     * 解析回调数据
     */
    private TaskStatus parseTaskResult(String payload) {
        try {
            TaskStatus taskStatus = new TaskStatus();
            // Expected shape: an object whose "data" member holds taskId, state, failMsg, the
            // timestamps and a "resultJson" string.
            JSONObject responseJson = JSON.parseObject(payload);

            if (responseJson == null || !responseJson.containsKey("data")) {
                return null;
            }

            JSONObject data = responseJson.getJSONObject("data");
            if (data == null) {
                return null;
            }

            // Missing fields simply stay null, so the caller only has to check taskId.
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
            // resultJson is itself a JSON document encoded as a string. For example,
            // "{\"resultUrls\":[\"a.mp4\",\"b.mp4\"]}" gives resultUrls ["a.mp4","b.mp4"], and the
            // handler then uses "a.mp4".
            if (resultJsonStr != null && !resultJsonStr.isEmpty()) {
                try {
                    JSONObject resultJson = JSON.parseObject(resultJsonStr);
                    if (resultJson != null && resultJson.containsKey("resultUrls")) {
                        // The string is parsed a second time, into a TaskStatus, so that its
                        // resultUrls property arrives as a String array.
                        String[] resultUrls = JSON.parseObject(resultJsonStr, TaskStatus.class).getResultUrls();
                        taskStatus.setResultUrls(resultUrls);
                    }
                } catch (Exception e) {
                    // A malformed resultJson only drops the URLs; the rest of the parsed status is
                    // still returned.
                    logger.warn("解析resultJson失败: {}", e.getMessage());
                }
            }

            return taskStatus;

        } catch (Exception e) {
            // Returning null here is what makes the handlers answer with 400.
            logger.error("解析回调数据失败: {}", e.getMessage());
            return null;
        }
    }

    /**
     * 调用Coze饮食分析工作流
     */
    private Map<String, Object> callDietAnalysisWorkflow(UserSign userSign, TaskStatus taskResult) {
        // When no workflow id is configured, the Coze call is skipped and the record's stored
        // figures are used instead.
        if (dietAnalysisWorkflowId == null || dietAnalysisWorkflowId.isEmpty()) {
            logger.warn("Coze饮食分析工作流ID未配置");
            return buildDefaultAnalysisResult(userSign);
        }

        try {
            // 构建工作流请求
            CozeWorkflowRequest request = new CozeWorkflowRequest();
            request.setWorkflowId(dietAnalysisWorkflowId);

            // 构建参数
            Map<String, Object> parameters = new HashMap<>();
            // These values are taken straight from the check-in record. Nulls are put into the map
            // as they are, because HashMap accepts null values.
            parameters.put("userId", userSign.getUid());
            parameters.put("mealType", userSign.getMealType());
            parameters.put("photosJson", userSign.getPhotosJson());
            parameters.put("notes", userSign.getNotes());
            parameters.put("aiRecognizedFoodsJson", userSign.getAiRecognizedFoodsJson());

            // 如果有识别后的图片URL，也传递过去
            if (taskResult.getResultUrls() != null && taskResult.getResultUrls().length > 0) {
                // The first result URL, when present, is passed along as the processed image.
                parameters.put("processedImageUrl", taskResult.getResultUrls()[0]);
            }

            request.setParameters(parameters);

            // 调用Coze工作流
            CozeBaseResponse<Object> response = cozeService.workflow(request);

            // A non-null response with code 200 and non-null data is required; anything else falls
            // back to the stored analysis rather than returning null.
            if (response != null && response.getCode() == 200 && response.getData() != null) {
                // 工作流返回结果，解析并返回
                return parseWorkflowResult(response.getData());
            } else {
                logger.error("Coze工作流调用失败: {}", response != null ? response.getMessage() : "响应为空");
                return buildDefaultAnalysisResult(userSign);
            }

        } catch (Exception e) {
            logger.error("调用Coze饮食分析工作流异常: {}", e.getMessage(), e);
            return buildDefaultAnalysisResult(userSign);
        }
    }

    /**
     * 解析工作流结果
     */
    private Map<String, Object> parseWorkflowResult(Object data) {
        Map<String, Object> result = new HashMap<>();

        try {
            // Map data is split by its "analysis" and "mealPlan" keys. Other data is used whole as
            // the analysis, with no meal plan.
            if (data instanceof Map) {
                Map<?, ?> dataMap = (Map<?, ?>) data;

                // 尝试获取分析数据和饮食方案
                if (dataMap.containsKey("analysis")) {
                    result.put("analysis", dataMap.get("analysis"));
                }
                // containsKey is checked rather than a non-null value, so a key present with a
                // null value still counts and blocks the whole-map fallback below.
                if (dataMap.containsKey("mealPlan")) {
                    result.put("mealPlan", dataMap.get("mealPlan"));
                }

                // 如果没有明确的分类，将整个数据作为分析结果
                if (result.isEmpty()) {
                    // Example: data {"score":80} has neither key, so analysis becomes {"score":80}
                    // and mealPlan is null.
                    result.put("analysis", data);
                    result.put("mealPlan", null);
                }
            } else {
                // 如果data不是Map，直接作为分析结果
                result.put("analysis", data);
                // Keeps the same two-key shape as the map branch, so callers can read both keys.
                result.put("mealPlan", null);
            }
        } catch (Exception e) {
            // Errors are only logged; the possibly empty map is still returned, so the caller
            // never receives null from here.
            logger.error("解析工作流结果失败: {}", e.getMessage());
        }

        return result;
    }

    /**
     * 构建默认的分析结果
     */
    private Map<String, Object> buildDefaultAnalysisResult(UserSign userSign) {
        // Builds the same "analysis"/"mealPlan" shape as parseWorkflowResult, from values already
        // saved on the check-in.
        Map<String, Object> result = new HashMap<>();

        Map<String, Object> analysis = new HashMap<>();
        analysis.put("nutritionScore", userSign.getNutritionScore());
        analysis.put("complianceRate", userSign.getComplianceRate());
        analysis.put("actualProtein", userSign.getActualProtein());
        analysis.put("actualEnergy", userSign.getActualEnergy());
        analysis.put("targetProtein", userSign.getTargetProtein());
        analysis.put("targetEnergy", userSign.getTargetEnergy());
        // The stored comments and recognised foods are JSON text. They are parsed back into
        // objects so that they serialise as structures rather than as quoted strings.
        analysis.put("aiComments", JSON.parse(userSign.getAiCommentsJson()));
        analysis.put("recognizedFoods", JSON.parse(userSign.getAiRecognizedFoodsJson()));

        result.put("analysis", analysis);

        // 推荐菜品作为饮食方案
        if (userSign.getRecommendedDishesJson() != null) {
            // Recommended dishes are used as the meal plan only when they exist; otherwise
            // mealPlan is null.
            result.put("mealPlan", JSON.parse(userSign.getRecommendedDishesJson()));
        } else {
            result.put("mealPlan", null);
        }

        return result;
    }

    /**
     * 发送通知
     */
    private void sendNotification(UserSign userSign, CommunityPost post, String notificationType) {
        // 发送飞书通知
        try {
            // notificationType is the label the caller passes in, either the video or the analysis
            // completion text, and it appears both in the log and in the message title.
            logger.info("饮食打卡{}通知 - 用户ID: {}, 帖子ID: {}", notificationType, userSign.getUid(), post.getPostId());

            // 推送到飞书机器人
            String larkWebhookUrl = "https://open.feishu.cn/open-apis/bot/v2/hook/YOUR_WEBHOOK_TOKEN";
            String mealTypeText = getMealTypeText(userSign.getMealType());
            // Example: type 营养分析完成, meal "lunch" and score 85 give the lines 用户ID, 餐次 午餐, 帖子ID and
            // 营养评分 85分. A null score prints 待评估 instead.
            String message = String.format(
                "【饮食打卡%s】\n用户ID：%s\n餐次：%s\n帖子ID：%s\n营养评分：%s",
                notificationType,
                userSign.getUid(),
                mealTypeText,
                post.getPostId(),
                userSign.getNutritionScore() != null ? userSign.getNutritionScore() + "分" : "待评估"
            );

            sora2Service.pushTextToLarkBot(larkWebhookUrl, message);

        } catch (Exception e) {
            // Notification failures are only logged at warn level, so they never undo or alter the
            // already-created post or the response.
            logger.warn("发送通知失败: {}", e.getMessage());
        }
    }

    /**
     * 获取餐次文本
     */
    private String getMealTypeText(String mealType) {
        // Null and unrecognised meal types both map to the generic 饮食 label.
        if (mealType == null) {
            return "饮食";
        }

        // Matching is case-insensitive because of toLowerCase, so "LUNCH" and "lunch" both give
        // 午餐.
        switch (mealType.toLowerCase()) {
            case "breakfast":
                return "早餐";
            case "lunch":
                return "午餐";
            case "dinner":
                return "晚餐";
            case "snack":
                return "加餐";
            default:
                return "饮食";
        }
    }
}
