package com.garrilio.api.service;

import com.garrilio.api.model.Article;
import com.garrilio.api.model.TaskStatus;

import java.util.Map;

/**
 * Sora2 Service Interface
 * Video generation service interface
 */
public interface Sora2Service {

    /**
     * 创建文字生成视频任务 (Create Text to Video Task)
     *
     * @param prompt 提示词 (Prompt, 1-10000 characters) - 必填
     * @param platform 平台 (Platform, one of sora-2, sora-2-pro) - 必填
     * @param aspectRatio 宽高比 (Aspect Ratio, one of landscape, portrait, landscape_hd, portrait_hd) - 必填
     * @param duration 时长 (Duration, one of 10, 15) - 必填
     * @param size 尺寸 (Size) - 可选
     * @param callbackUrl 视频URL回调地址 (Callback URL) - 可选
     * @param taskId 任务ID (Task ID) - 可选
     * @param enableNotification 是否启用通知 (Enable Notification) - 可选
     * @param enableSave 是否启用保存 (Enable Save) - 可选
     * @return 任务ID (Task ID)
     */
    String createTextToVideoTask(String prompt, String platform, String aspectRatio, String duration,
                                 Boolean size, String callbackUrl, String taskId, 
                                 String enableNotification, String enableSave);

    /**
     * 创建图生视频任务 (Create Image to Video Task)
     *
     * @param prompt 提示词 (Prompt, 1-10000 characters) - 必填
     * @param platform 平台 (Platform, one of sora-2, sora-2-pro) - 必填
     * @param aspectRatio 宽高比 (Aspect Ratio, one of landscape, portrait, landscape_hd, portrait_hd) - 必填
     * @param imageUrls 图片URLs (Image URLs) - 必填
     * @param duration 时长 (Duration, one of 10, 15) - 必填
     * @param size 尺寸 (Size) - 可选
     * @param callbackUrl 视频URL回调地址 (Callback URL) - 可选
     * @param taskId 任务ID (Task ID) - 可选
     * @param enableNotification 是否启用通知 (Enable Notification) - 可选
     * @param enableSave 是否启用保存 (Enable Save) - 可选
     * @return 任务ID (Task ID)
     */
    String createImageToVideoTask(String prompt, String platform, String aspectRatio, String[] imageUrls,
                                  String duration, Boolean size, String callbackUrl, String taskId, 
                                  String enableNotification, String enableSave);

    /**
     * 创建sora-2-pro文字生成视频任务 (Create Pro Text to Video Task)
     *
     * @param prompt 提示词 (Prompt, 1-10000 characters) - 必填
     * @param model 模型 (Model, one of sora-2-pro, sora-2) - 必填
     * @param duration 时长 (Duration, one of 15, 25) - 必填
     * @param aspectRatio 宽高比 (Aspect Ratio, one of landscape, portrait, landscape_hd, portrait_hd) - 必填
     * @param remove_watermark 是否去水印 (Remove Watermark) - 可选
     * @param enableNotification 是否启用通知 (Enable Notification) - 可选
     * @param article 文章服务，用于关联任务记录 (Optional) - 可选
     * @return 任务ID (Task ID)
     */
    String createProTextToVideoTask(String prompt, String model, Integer duration,
                                    String aspectRatio, Boolean remove_watermark, 
                                    String enableNotification, Article article);
    
    /**
     * 创建sora-2-pro文字生成视频任务 (Create Pro Text to Video Task)
     *
     * @param prompt 提示词 (Prompt, 1-10000 characters) - 必填
     * @param model 模型 (Model, one of sora-2-pro, sora-2) - 必填
     * @param duration 时长 (Duration, one of 15, 25) - 必填
     * @param aspectRatio 宽高比 (Aspect Ratio, one of landscape, portrait, landscape_hd, portrait_hd) - 必填
     * @param remove_watermark 是否去水印 (Remove Watermark) - 可选
     * @param enableNotification 是否启用通知 (Enable Notification) - 可选
     * @return 任务ID (Task ID)
     */
    String createProTextToVideoTask(String prompt, String model, Integer duration,
                                    String aspectRatio, Boolean remove_watermark, 
                                    String enableNotification);

    /**
     * 创建sora-2-pro图生视频任务 (Create Pro Image to Video Task)
     *
     * @param imageUrls 图片URLs (Image URLs, 1-4 images) - 必填
     * @param model 模型 (Model, one of sora-2-pro, sora-2) - 必填
     * @param duration 时长 (Duration, one of 15, 25) - 必填
     * @param aspectRatio 宽高比 (Aspect Ratio, one of landscape, portrait, landscape_hd, portrait_hd) - 必填
     * @param remove_watermark 是否去水印 (Remove Watermark) - 可选
     * @param enableNotification 是否启用通知 (Enable Notification) - 可选
     * @param article 文章服务，用于关联任务记录 (Optional) - 可选
     * @return 任务ID (Task ID)
     */
    String createProImageToVideoTask(String[] imageUrls, String model, Integer duration,
                                     String aspectRatio, Boolean remove_watermark, 
                                     String enableNotification, Article article);
    
    /**
     * 创建sora-2-pro图生视频任务 (Create Pro Image to Video Task)
     *
     * @param imageUrls 图片URLs (Image URLs, 1-4 images) - 必填
     * @param model 模型 (Model, one of sora-2-pro, sora-2) - 必填
     * @param duration 时长 (Duration, one of 15, 25) - 必填
     * @param aspectRatio 宽高比 (Aspect Ratio, one of landscape, portrait, landscape_hd, portrait_hd) - 必填
     * @param remove_watermark 是否去水印 (Remove Watermark) - 可选
     * @param enableNotification 是否启用通知 (Enable Notification) - 可选
     * @return 任务ID (Task ID)
     */
    String createProImageToVideoTask(String[] imageUrls, String model, Integer duration,
                                     String aspectRatio, Boolean remove_watermark, 
                                     String enableNotification);

    /**
     * 视频去水印 (Remove Watermark)
     *
     * @param url 带水印的视频URL (Watermarked Video URL) - 必填
     * @param callbackUrl 结果回调地址 (Callback URL) - 可选
     * @param taskId 任务ID (Task ID) - 可选
     * @return 任务ID (Task ID)
     */
    String removeWatermark(String url, String callbackUrl, String taskId);

    /**
     * 查询任务 (Poll Task)
     *
     * @param taskId 任务ID
     * @param model 模型名称 (sora-2-pro或sora-2)
     * @return 任务状态和视频URL (Task Status and Video URL)
     */
    TaskStatus getTaskStatus(String taskId, String model);
    
    /**
     * 上传文件 (Upload File)
     *
     * @param fileName 文件名称
     * @param contentType 文件类型
     * @param byteArray 文件的字符串(字节数组)
     * @param taskId 任务ID
     * @return 上传结果
     */
    Map<String, Object> uploadFile(String fileName, String contentType, 
                                   String byteArray, String taskId);
    
    /**
     * 推送消息到飞书机器人 (Push Message to Lark Bot)
     *
     * @param webhookUrl 飞书机器人webhook地址 (Webhook URL)
     * @param content 消息文本内容 (Message content)
     * @return 推送结果 (Push result)
     */
    String pushTextToLarkBot(String webhookUrl, String content);
    
    /**
     * 推送Markdown消息到企业微信群机器人 (Push Markdown Message to WeChat Work Bot)
     *
     * @param webhook 域名地址或完整URL (Webhook address)
     * @param content Markdown 格式的文本消息 (Markdown format text)
     * @return 推送结果 (Push result)
     */
    String pushMarkdownToWxBot(String webhook, String content);
    
    /**
     * 发送文本消息给个人微信好友 (Send Text Message to Personal WeChat Friend)
     *
     * @param wxId 微信ID (WeChat ID)
     * @param message 消息内容 (Message content)
     * @param taskId 任务ID (Task ID)
     * @return 任务ID (Task ID)
     */
    String sendTextToPersonalWechat(String wxId, String message, String taskId);
    
    /**
     * 发送小程序消息给个人微信好友 (Send Mini Program Message to Personal WeChat Friend)
     *
     * @param wxId 微信ID (WeChat ID)
     * @param appId 小程序原始ID (Mini Program original ID)
     * @param title 消息标题 (Message title)
     * @param taskId 任务ID (Task ID)
     * @param appIdWithUnderscore 小程序原始ID (带下划线) (Mini Program original ID with underscore)
     * @param displayName 显示名称 (Display name)
     * @param type 消息类型 (Message type)
     * @param username 小程序ID (Mini Program ID)
     * @param description 消息描述 (Message description)
     * @param appIdForDesc 小程序原始ID (Mini Program original ID for description)
     * @param path 小程序页面路径 (Mini Program page path)
     * @param thumbUrl 封面图片URL (Thumbnail URL)
     * @return 任务ID (Task ID)
     */
    String sendMiniProgramToPersonalWechat(String wxId, String appId, String title,
                                           String taskId, String appIdWithUnderscore, String displayName,
                                           Integer type, String username,
                                           String description, String appIdForDesc, String path, String thumbUrl);
}
