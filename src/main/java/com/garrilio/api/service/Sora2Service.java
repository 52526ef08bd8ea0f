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
     * @param tenantId 租户ID，存为文章cid (Tenant ID) - 必填
     * @param title 标题 (Title) - 必填
     * @param prompt 提示词 (Prompt, 1-10000 characters) - 必填
     * @param aspectRatio 宽高比 (Aspect Ratio, one of landscape, portrait, landscape_hd, portrait_hd) - 必填
     * @param removeWatermark 是否去水印 (Remove Watermark) - 可选
     * @param callBackUrl 视频URL回调地址，为空时使用配置的回调地址 (Callback URL) - 可选
     * @param apiKey Kie AI API密钥 (API Key) - 必填
     * @param uid 用户ID (User ID) - 可选
     * @param nickname 用户昵称，存为文章作者 (Nickname) - 可选
     * @return 任务ID (Task ID)
     */
    String createTextToVideoTask(String tenantId, String title, String prompt, String aspectRatio,
                                 Boolean removeWatermark, String callBackUrl, String apiKey, 
                                 String uid, String nickname);

    /**
     * 创建图生视频任务 (Create Image to Video Task)
     *
     * @param tenantId 租户ID，存为文章cid (Tenant ID) - 必填
     * @param title 标题 (Title) - 必填
     * @param prompt 提示词 (Prompt, 1-10000 characters) - 必填
     * @param imageUrls 图片URLs (Image URLs) - 必填
     * @param aspectRatio 宽高比 (Aspect Ratio, one of landscape, portrait, landscape_hd, portrait_hd) - 必填
     * @param removeWatermark 是否去水印 (Remove Watermark) - 可选
     * @param callBackUrl 视频URL回调地址，为空时使用配置的回调地址 (Callback URL) - 可选
     * @param apiKey Kie AI API密钥 (API Key) - 必填
     * @param uid 用户ID (User ID) - 可选
     * @param nickname 用户昵称，存为文章作者 (Nickname) - 可选
     * @return 任务ID (Task ID)
     */
    String createImageToVideoTask(String tenantId, String title, String prompt, String[] imageUrls,
                                  String aspectRatio, Boolean removeWatermark, String callBackUrl, String apiKey, 
                                  String uid, String nickname);

    /**
     * 创建sora-2-pro文字生成视频任务 (Create Pro Text to Video Task)
     *
     * @param prompt 提示词 (Prompt, 1-10000 characters) - 必填
     * @param aspectRatio 宽高比 (Aspect Ratio, one of landscape, portrait, landscape_hd, portrait_hd) - 必填
     * @param n_frames 帧数 (Frames) - 可选
     * @param size 尺寸 (Size) - 可选
     * @param removeWatermark 是否去水印 (Remove Watermark) - 可选
     * @param apiKey Kie AI API密钥 (API Key) - 必填
     * @param article 文章记录，用于关联任务记录 (Optional) - 可选
     * @return 任务ID (Task ID)
     */
    String createProTextToVideoTask(String prompt, String aspectRatio, Integer n_frames,
                                    String size, Boolean removeWatermark, 
                                    String apiKey, Article article);
    
    /**
     * 创建sora-2-pro文字生成视频任务 (Create Pro Text to Video Task)
     *
     * @param prompt 提示词 (Prompt, 1-10000 characters) - 必填
     * @param aspectRatio 宽高比 (Aspect Ratio, one of landscape, portrait, landscape_hd, portrait_hd) - 必填
     * @param n_frames 帧数 (Frames) - 可选
     * @param size 尺寸 (Size) - 可选
     * @param removeWatermark 是否去水印 (Remove Watermark) - 可选
     * @param apiKey Kie AI API密钥 (API Key) - 必填
     * @return 任务ID (Task ID)
     */
    String createProTextToVideoTask(String prompt, String aspectRatio, Integer n_frames,
                                    String size, Boolean removeWatermark, 
                                    String apiKey);

    /**
     * 创建sora-2-pro图生视频任务 (Create Pro Image to Video Task)
     *
     * @param imageUrls 图片URLs (Image URLs, 1-4 images) - 必填
     * @param aspectRatio 宽高比 (Aspect Ratio, one of landscape, portrait, landscape_hd, portrait_hd) - 必填
     * @param n_frames 帧数 (Frames) - 可选
     * @param size 尺寸 (Size) - 可选
     * @param removeWatermark 是否去水印 (Remove Watermark) - 可选
     * @param apiKey Kie AI API密钥 (API Key) - 必填
     * @param article 文章记录，用于关联任务记录 (Optional) - 可选
     * @return 任务ID (Task ID)
     */
    String createProImageToVideoTask(String[] imageUrls, String aspectRatio, Integer n_frames,
                                     String size, Boolean removeWatermark, 
                                     String apiKey, Article article);
    
    /**
     * 创建sora-2-pro图生视频任务 (Create Pro Image to Video Task)
     *
     * @param imageUrls 图片URLs (Image URLs, 1-4 images) - 必填
     * @param aspectRatio 宽高比 (Aspect Ratio, one of landscape, portrait, landscape_hd, portrait_hd) - 必填
     * @param n_frames 帧数 (Frames) - 可选
     * @param size 尺寸 (Size) - 可选
     * @param removeWatermark 是否去水印 (Remove Watermark) - 可选
     * @param apiKey Kie AI API密钥 (API Key) - 必填
     * @return 任务ID (Task ID)
     */
    String createProImageToVideoTask(String[] imageUrls, String aspectRatio, Integer n_frames,
                                     String size, Boolean removeWatermark, 
                                     String apiKey);

    /**
     * 视频去水印 (Remove Watermark)
     *
     * @param video_url 带水印的视频URL (Watermarked Video URL) - 必填
     * @param callBackUrl 结果回调地址，为空时使用配置的回调地址 (Callback URL) - 可选
     * @param apiKey Kie AI API密钥 (API Key) - 必填
     * @return 任务ID (Task ID)
     */
    String removeWatermark(String video_url, String callBackUrl, String apiKey);

    /**
     * 查询任务 (Poll Task)
     *
     * @param taskId 任务ID
     * @param apiKey Kie AI API密钥
     * @return 任务状态和视频URL (Task Status and Video URL)
     */
    TaskStatus getTaskStatus(String taskId, String apiKey);
    
    /**
     * 上传文件 (Upload File)
     *
     * @param fileUrl 待上传文件的URL
     * @param uploadPath 上传路径
     * @param fileName 文件名称
     * @param apiKey Kie AI API密钥
     * @return 上传结果
     */
    Map<String, Object> uploadFile(String fileUrl, String uploadPath, 
                                   String fileName, String apiKey);
    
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
     * @param webhookUrl 企业微信机器人webhook地址 (Webhook URL)
     * @param content Markdown 格式的文本消息 (Markdown format text)
     * @return 推送结果 (Push result)
     */
    String pushMarkdownToWxBot(String webhookUrl, String content);
    
    /**
     * 发送文本消息给个人微信好友 (Send Text Message to Personal WeChat Friend)
     *
     * @param content 消息内容 (Message content)
     * @param guid 发送方设备GUID (Sender GUID)
     * @param toUsername 接收方微信ID (Receiver WeChat ID)
     * @return 推送结果 (Push result)
     */
    String sendTextToPersonalWechat(String content, String guid, String toUsername);
    
    /**
     * 发送小程序消息给个人微信好友 (Send Mini Program Message to Personal WeChat Friend)
     *
     * @param aesKey 封面文件AES密钥 (AES key)
     * @param appicon 小程序图标 (Mini Program icon)
     * @param appid 小程序AppID (Mini Program AppID)
     * @param appname 小程序名称 (Mini Program name)
     * @param fileId 封面文件ID (Cover file ID)
     * @param fileMd5 封面文件MD5 (Cover file MD5)
     * @param fileSize 封面文件大小 (Cover file size)
     * @param guid 发送方设备GUID (Sender GUID)
     * @param pagePath 小程序页面路径 (Mini Program page path)
     * @param title 消息标题 (Message title)
     * @param toUsername 接收方微信ID (Receiver WeChat ID)
     * @param username 小程序原始ID (Mini Program original ID)
     * @return 推送结果 (Push result)
     */
    String sendMiniProgramToPersonalWechat(String aesKey, String appicon, String appid,
                                           String appname, String fileId, String fileMd5,
                                           Integer fileSize, String guid,
                                           String pagePath, String title, String toUsername, String username);
}
