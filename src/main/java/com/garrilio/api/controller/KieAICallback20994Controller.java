/*
 * Handles a task-completion callback posted as raw JSON. The body's "data" object is copied field
 * by field into a TaskStatus, and the result URLs are parsed a second time out of the nested
 * "resultJson" string. The task id then drives two article lookups: on a "success" or "fail" state
 * the first matching article's row is updated and a text message is pushed to a webhook through
 * Sora2Service. Afterwards the same task id is matched to a sign-in record, and when that record
 * has AI video enabled and the task succeeded, a community post is built from the first result
 * URL. Any exception ends in a fail result with code 500.
 */
package com.garrilio.api.controller;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.garrilio.api.config.DataSource;
import com.garrilio.api.dto.ResponseResult;
import com.garrilio.api.mapper.ArticleMapper;
import com.garrilio.api.mapper.UserSignMapper;
import com.garrilio.api.model.Article;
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

import java.util.Arrays;
import java.util.Date;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RestController;

/**
 * Kie AI Sora-2 API 回调处理Controller
 * 监听Kie AI API任务完成后的回调通知
 */
@RestController
@RequestMapping("/api/kieai/callback20994")
@Tag(name = "Kie AI回调接口", description = "Kie AI Sora-2 API回调通知处理")
public class KieAICallback20994Controller {

    private static final Logger logger = LoggerFactory.getLogger(KieAICallback20994Controller.class);

    @Autowired
    private Sora2Service sora2Service;

    @Autowired
    private ArticleMapper articleMapper;

    @Autowired
    private UserSignMapper userSignMapper;

    @Autowired
    private CommunityPostService communityPostService;

    @Autowired
    private CozeService cozeService;

    /**
     * The empty default after the colon lets the application start when this property is not
     * configured.
     */
    @Value("${coze.workflow.diet-analysis-id:}")
    private String dietAnalysisWorkflowId;

    /**
     * 处理Kie AI任务完成回调通知
     * 
     * @param payload 回调数据
     * @return 处理结果
     */
    @PostMapping
    @Operation(summary = "处理回调通知", description = "处理Kie AI Sora-2 API任务完成后的回调通知")
    @ApiResponses({
            @ApiResponse(responseCode = "200", description = "处理成功", content = @Content(schema = @Schema(implementation = String.class))),
            @ApiResponse(responseCode = "400", description = "参数错误", content = @Content),
            @ApiResponse(responseCode = "500", description = "处理失败", content = @Content)
    })
    @DataSource(name = "shop_msh")
    public ResponseResult<String> callback(@Parameter(description = "回调通知数据", required = true) @RequestBody String payload) {
        // The whole body sits in one try, so a parse, lookup, update or push failure becomes a
        // fail result instead of escaping the controller. The payload is logged before parsing, so
        // a malformed body can still be inspected.
        try {
            logger.info("=======209.94：收到回调通知======, payload: {}", payload);

            // Starts empty and is filled only when "data" is present. Without "data", the final
            // return reports a null task id and state.
            TaskStatus taskResult = new TaskStatus();


            // 解析JSON字符串为JSONObject
            JSONObject responseJson = JSON.parseObject(payload);

            // A body without a "data" key skips all processing and goes straight to the generic
            // success response at the end.
            if (responseJson != null && responseJson.containsKey("data")) {
                // 从data字段中提取任务信息
                // 使用 getJSONObject 获取 data 部分，正确处理嵌套 JSON
                JSONObject data = responseJson.getJSONObject("data");

                // getJSONObject yields null when "data" is JSON null, which also leads to the
                // generic response.
                if (data != null) {
                    taskResult.setTaskId(data.getString("taskId"));
                    taskResult.setModel(data.getString("model"));
                    taskResult.setParam(data.getString("param"));
                    taskResult.setState(data.getString("state"));
                    taskResult.setFailCode(data.getString("failCode"));
                    taskResult.setFailMsg(data.getString("failMsg"));
                    // Timestamps are read as Long, so each is null when its key is absent from the
                    // callback.
                    taskResult.setCompleteTime(data.getLong("completeTime"));
                    taskResult.setCreateTime(data.getLong("createTime"));
                    taskResult.setUpdateTime(data.getLong("updateTime"));

                    // 解析resultJson字段（JSON字符串格式）
                    String resultJsonStr = data.getString("resultJson");
                    // resultJson arrives as a JSON string embedded inside JSON, so it needs its
                    // own parse. A missing or empty string leaves resultUrls unset.
                    if (resultJsonStr != null && !resultJsonStr.isEmpty()) {
                        try {
                            // 尝试将resultJson解析为JSONObject
                            JSONObject resultJson = JSON.parseObject(resultJsonStr);
                            // 从resultJson中提取resultUrls
                            if (resultJson != null && resultJson.containsKey("resultUrls")) {
                                // 直接使用JSON解析临时对象来提取resultUrls
                                String[] resultUrls = JSON.parseObject(resultJsonStr, TaskStatus.class).getResultUrls();
                                // The inner string is parsed twice: first as a JSONObject only to
                                // check that the key exists, then bound onto a throwaway
                                // TaskStatus so fastjson converts the "resultUrls" array into a
                                // String[]. For example, {"resultUrls":["a.mp4","b.mp4"]} yields a
                                // two-element array whose first entry is "a.mp4".
                                taskResult.setResultUrls(resultUrls);
                            }
                        } catch (Exception e) {
                            // A malformed resultJson is logged and swallowed, so the callback
                            // carries on with resultUrls left as it was.
                            logger.warn("解析resultJson失败: {}", e.getMessage());
                        }
                    }

                    // Arrays.toString renders a null array as "null", so this line works whether
                    // or not URLs were parsed.
                    logger.info("=====209.94：任务完成处理======, taskId: " + taskResult.getTaskId() + ", state: " + taskResult.getState() + ", resultUrls: " + Arrays.toString(taskResult.getResultUrls()));
                    // 查询任务ID对应的视频任务


                    List<Article> articlesFromShopMsh = articleMapper.selectByTaskId(taskResult.getTaskId());

                    // Both lookups run for every callback, whatever the state. In the branches
                    // below, the shop_msh list is checked first and the second list is used only
                    // when the first is empty.
                    List<Article> articlesFromJzjgJxz = articleMapper.selectByTaskIdFromJzjgJxz(taskResult.getTaskId());

                    // Logging both counts shows which lookup matched a given task id.
                    logger.info("从shop_msh数据源查询到{}条记录，从jzjg_jxz数据源查询到{}条记录", articlesFromShopMsh.size(), articlesFromJzjgJxz.size());

                    String larkWebhookUrl = "https://open.feishu.cn/open-apis/bot/v2/hook/YOUR_WEBHOOK_TOKEN";
                    String larkWebhookUrl2 = "https://open.feishu.cn/open-apis/bot/v2/hook/YOUR_WEBHOOK_TOKEN_2";


                    // 推送文本消息到飞书
                    if ("success".equalsIgnoreCase(taskResult.getState())) {
                        // 将对应的视频任务设置为已完成
                        Article article = null;
                        // Only the first article of the chosen list is used to build the message,
                        // while the update call is keyed by the task id rather than by that
                        // article. On success it writes the first result URL with status 1.
                        if (articlesFromShopMsh.size() > 0) {
                            article = articlesFromShopMsh.get(0);
                            articleMapper.updateVideoUrlAndTaskStatusByTaskId(taskResult.getTaskId(), taskResult.getResultUrls()[0], 1);

                        } else if (articlesFromJzjgJxz.size() > 0) {
                            article = articlesFromJzjgJxz.get(0);
                            articleMapper.updateVideoUrlAndTaskStatusByTaskId(taskResult.getTaskId(), taskResult.getResultUrls()[0], 1);
                        }
                        // When neither list matched, nothing is updated or pushed, but processing
                        // continues to the sign-in record below.
                        if (article != null) {
                            String successMessage = String.format(
                                    "【AI任务完成通知】\n" +
                                            "任务ID：%s \n" +
                                            "标题：%s \n" +
                                            "模型：%s\n" +
                                            "文件：%s\n" +
                                            "状态：已完成\n" +
                                            "完成时间：%s",
                                    taskResult.getTaskId(),
                                    article.getTitle(),
                                    taskResult.getModel(),
                                    taskResult.getResultUrls()[0],
                                    new Date(taskResult.getCompleteTime())
                            );
                            logger.info("=====209.94：推送文本消息到飞书机器人: {}====", successMessage);
                            sora2Service.pushTextToLarkBot(larkWebhookUrl, successMessage);
                            // cid为742或750时额外推送到第二个机器人
                            if (article.getCid().equals("742") || article.getCid().equals("750")) {
                                // The same success text also goes to the second webhook when the
                                // article's cid equals "742" or "750". The cid is compared as a
                                // String.
                                sora2Service.pushTextToLarkBot(larkWebhookUrl2, successMessage);
                            }
                        }
                    } else if ("fail".equalsIgnoreCase(taskResult.getState())) {
                        Article article = null;
                        if (articlesFromShopMsh.size() > 0) {
                            article = articlesFromShopMsh.get(0);
                            // On failure the video URL is written as an empty string, the status
                            // is set to 2, and the failMsg is stored as the remark.
                            articleMapper.updateVideoUrlAndTaskStatusAndRemarkByTaskId(taskResult.getTaskId(), "", 2, taskResult.getFailMsg());
                        } else if (articlesFromJzjgJxz.size() > 0) {
                            article = articlesFromJzjgJxz.get(0);
                            articleMapper.updateVideoUrlAndTaskStatusAndRemarkByTaskId(taskResult.getTaskId(), "", 2, taskResult.getFailMsg());
                        }
                        if (article != null) {
                            String failMessage = String.format(
                                    "【AI任务失败通知】\n" +
                                            "任务ID：%s\n" +
                                            "模型：%s\n" +
                                            "状态：已失败\n" +
                                            "失败原因：%s\n" +
                                            "失败代码：%s",
                                    taskResult.getTaskId(),
                                    taskResult.getModel(),
                                    taskResult.getFailMsg(),
                                    taskResult.getFailCode()
                            );
                            // The failure text is prefixed with "@all " and sent only to the first
                            // webhook, with no cid check.
                            sora2Service.pushTextToLarkBot(larkWebhookUrl, "@all " + failMessage);
                        }
                    }

                    // 查询任务ID对应的打卡记录
                    UserSign userSign = userSignMapper.selectByTaskId(taskResult.getTaskId());
                    // From here the flow no longer depends on the article branches. A task with no
                    // sign-in record returns success early, so the caller sees the callback as
                    // handled.
                    if (userSign == null) {
                        logger.warn("未找到对应的打卡记录，taskId: {}", taskResult.getTaskId());
                        return ResponseResult.success("任务ID信息不存在于打卡记录中");
                    }

                    // 检查该打卡记录是否启用了AI视频生成
                    if (userSign.getEnableAIVideo() == null || userSign.getEnableAIVideo() != 1) {
                        // A null flag counts as disabled; only the value 1 goes on to post
                        // creation.
                        logger.info("该打卡记录未启用AI视频生成，跳过处理，打卡记录ID: {}", userSign.getId());
                        return ResponseResult.success("该打卡记录未启用AI视频生成");
                    }

                    // 处理任务状态
                    if ("success".equalsIgnoreCase(taskResult.getState())) {
                        // 取第一个视频URL
                        String videoUrl = null;
                        // Only the first URL is used; any further URLs are ignored. A null or
                        // empty array leaves videoUrl null.
                        if (taskResult.getResultUrls() != null && taskResult.getResultUrls().length > 0) {
                            videoUrl = taskResult.getResultUrls()[0];
                        }

                        // With no URL available, the method returns a fail result and creates no
                        // post.
                        if (videoUrl != null) {

                            // 创建社区帖子
                            CommunityPost post = communityPostService.createPostFromSignWithVideo(userSign, videoUrl);
                            // A null post from the service becomes a fail result, while success
                            // embeds the new post id in the message text.
                            if (post != null) {
                                logger.info("成功创建饮食打卡视频帖子，帖子ID: {}, 打卡记录ID: {}", post.getPostId(), userSign.getId());
                                return ResponseResult.success("饮食打卡视频发布成功，帖子ID: " + post.getPostId());
                            } else {
                                logger.error("创建饮食打卡视频帖子失败，打卡记录ID: {}", userSign.getId());
                                return ResponseResult.fail("创建社区帖子失败");
                            }
                        } else {
                            return ResponseResult.fail("视频URL为空");
                        }
                    } else if ("fail".equalsIgnoreCase(taskResult.getState())) {
                        // A failed task still returns success, so the callback is acknowledged
                        // with the failMsg in the text. States other than "success" or "fail"
                        // match neither branch and reach the generic response at the end.
                        logger.error("AI视频生成任务失败，taskId: {}, 失败原因: {}", taskResult.getTaskId(), taskResult.getFailMsg());
                        return ResponseResult.success("AI视频生成任务失败: " + taskResult.getFailMsg());
                    }
                }
            }

            // 返回成功响应
            return ResponseResult.success("任务完成处理, taskId: " + taskResult.getTaskId() + ", state: " + taskResult.getState());
        } catch (Exception e) {
            // The exception message goes into the response body as well as into the log, which
            // also records the stack trace.
            logger.error("处理回调通知失败：{}", e.getMessage(), e);
            return ResponseResult.fail(500, "处理回调通知失败：" + e.getMessage());
        }
    }

}
