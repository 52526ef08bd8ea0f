/*
 * Serves community posts: most methods pass straight to CommunityPostMapper, and those that write
 * turn the affected-row count into a boolean. The two create methods build a full post from a
 * check-in record (UserSign) in the same order: owner and record link, title, text body, cover
 * image, photo and nutrition JSON, type-specific fields, zeroed counters, initial status and
 * timestamps, then one insert. Both rely on the private meal-type label and nutrition-JSON helpers
 * at the end of the class. They return the built post only when the insert reports a row,
 * otherwise null.
 */
package com.garrilio.api.service.impl;

import com.alibaba.fastjson.JSON;
import com.baomidou.mybatisplus.extension.service.impl.ServiceImpl;
import com.garrilio.api.mapper.CommunityPostMapper;
import com.garrilio.api.model.CommunityPost;
import com.garrilio.api.model.UserSign;
import com.garrilio.api.service.CommunityPostService;

import java.math.BigDecimal;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

/**
 * 社区帖子服务实现类
 * 实现社区帖子管理功能
 */
@Service
public class CommunityPostServiceImpl extends ServiceImpl<CommunityPostMapper, CommunityPost> implements CommunityPostService {

    /**
     * Only the two create methods log; the plain mapper wrappers never do.
     */
    private static final Logger logger = LoggerFactory.getLogger(CommunityPostServiceImpl.class);

    @Autowired
    private CommunityPostMapper communityPostMapper;

    /**
     * 根据帖子ID获取帖子详情
     *
     * @param postId 帖子ID
     * @return 帖子详情
     */
    @Override
    public CommunityPost getByPostId(Long postId) {
        return communityPostMapper.selectByPostId(postId);
    }

    /**
     * 根据用户ID获取帖子列表
     *
     * @param userId 用户ID
     * @return 帖子列表
     */
    @Override
    public List<CommunityPost> listByUserId(Long userId) {
        return communityPostMapper.selectByUserId(userId);
    }

    /**
     * 根据打卡记录ID获取帖子
     *
     * @param checkInRecordId 打卡记录ID
     * @return 帖子信息
     */
    @Override
    public CommunityPost getByCheckInRecordId(Integer checkInRecordId) {
        return communityPostMapper.selectByCheckInRecordId(checkInRecordId);
    }

    /**
     * 获取已发布的帖子列表（分页）
     *
     * @param page 页码
     * @param size 每页大小
     * @return 已发布的帖子列表
     */
    @Override
    public List<CommunityPost> listPublishedPosts(int page, int size) {
        // Pages are 1-based and go through without bounds checks: page 1 gives offset 0, and page
        // 3 with size 10 gives offset 20.
        int offset = (page - 1) * size;
        return communityPostMapper.selectPublishedPosts(offset, size);
    }

    /**
     * 保存帖子信息
     *
     * @param post 帖子信息
     * @return 是否成功
     */
    @Override
    public boolean savePost(CommunityPost post) {
        // True only when the mapper reports at least one inserted row.
        return communityPostMapper.insertPost(post) > 0;
    }

    /**
     * 根据帖子ID删除帖子
     *
     * @param postId 帖子ID
     * @return 是否成功
     */
    @Override
    public boolean deleteByPostId(Long postId) {
        // False when no row matched postId, so deleting a missing post is not an exception.
        return communityPostMapper.deleteByPostId(postId) > 0;
    }

    /**
     * 从打卡记录创建AI视频帖子
     *
     * @param userSign 打卡记录
     * @param videoUrl AI生成的视频URL
     * @return 创建的帖子，如果创建失败则返回null
     */
    @Override
    public CommunityPost createPostFromSignWithVideo(UserSign userSign, String videoUrl) {
        // userSign must not be null, since getId is read here, and its uid must be set, since it
        // is unboxed with longValue just below.
        logger.info("从打卡记录创建AI视频帖子，打卡记录ID：{}，视频URL：{}", userSign.getId(), videoUrl);

        // 创建帖子
        CommunityPost post = new CommunityPost();
        
        // 基本信息
        post.setUserId(userSign.getUid().longValue());
        post.setCheckInRecordId(userSign.getId());
        
        // 标题（优先使用打卡记录标题，否则根据餐次类型生成）
        String mealTypeText = getMealTypeText(userSign.getMealType());
        // The fallback title is used only when the title is null; an empty title is kept. With no
        // title and mealType "LUNCH", the title becomes "午餐打卡分享".
        post.setTitle(userSign.getTitle() != null ? userSign.getTitle() : mealTypeText + "打卡分享");
        
        // 内容（餐次类型、备注和营养评分）
        StringBuilder content = new StringBuilder();
        content.append(mealTypeText).append("打卡记录\n");
        // The header line is always written; the notes line is skipped for null or empty notes and
        // the score line for a null score, and each line ends with a newline.
        if (userSign.getNotes() != null && !userSign.getNotes().isEmpty()) {
            content.append("备注：").append(userSign.getNotes()).append("\n");
        }
        if (userSign.getNutritionScore() != null) {
            content.append("营养评分：").append(userSign.getNutritionScore()).append("分\n");
        }
        post.setContent(content.toString());
        
        // 封面图（从照片JSON中获取第一张）
        if (userSign.getPhotosJson() != null && !userSign.getPhotosJson().isEmpty()) {
            // A parse failure is logged and swallowed, so the cover stays unset while the raw JSON
            // is still copied to imagesJson; for ["a.jpg","b.jpg"] the cover is "a.jpg".
            try {
                List<String> photos = JSON.parseArray(userSign.getPhotosJson(), String.class);
                if (photos != null && !photos.isEmpty()) {
                    post.setCoverImage(photos.get(0));
                }
            } catch (Exception e) {
                logger.warn("解析照片JSON失败：{}", e.getMessage());
            }
        }
        
        // 打卡照片JSON
        post.setImagesJson(userSign.getPhotosJson());
        
        // 营养数据JSON
        String nutritionData = buildNutritionDataJson(userSign);
        // The same nine-key nutrition snapshot is stored for both post types.
        post.setNutritionDataJson(nutritionData);
        
        // AI视频URL
        post.setVideoUrl(videoUrl);
        
        // 帖子类型：AI视频帖子=2
        post.setType(2);
        
        // 初始化统计数据
        post.setLikeCount(0);
        post.setCommentCount(0);
        post.setCollectCount(0);
        post.setShareCount(0);
        post.setViewCount(0);
        post.setQuickCheckinCount(0);
        // A video post starts with one AI video and type 2, while the analysis method below sets 0
        // and type 1.
        post.setAiVideoCount(1);
        post.setRecommendScore(BigDecimal.ZERO);
        post.setHotScore(BigDecimal.ZERO);
        
        // 初始化状态
        post.setStatus("published");
        // A new post goes straight to published, public and approved, with no pending stage.
        post.setPrivacy("public");
        post.setAuditStatus("approved");
        
        // 时间
        post.setCreatedAt(new Date());
        // Two separate Date instances are created, so createdAt and updatedAt may differ by a few
        // milliseconds.
        post.setUpdatedAt(new Date());
        
        // 插入数据库
        int result = communityPostMapper.insertPost(post);
        
        // The logged ID is whatever insertPost left on the post; a zero row count returns null,
        // and callers must handle that.
        if (result > 0) {
            logger.info("成功创建AI视频帖子，帖子ID：{}", post.getPostId());
            return post;
        } else {
            logger.error("创建AI视频帖子失败");
            return null;
        }
    }

    /**
     * 从打卡记录创建AI分析帖子
     *
     * @param userSign 打卡记录
     * @param aiAnalysisJson AI分析数据JSON
     * @param mealPlanJson 膳食规划JSON
     * @return 创建的帖子，如果创建失败则返回null
     */
    @Override
    public CommunityPost createPostFromSignWithAnalysis(UserSign userSign, String aiAnalysisJson, String mealPlanJson) {
        // Same preconditions as the video method: userSign and its uid must not be null.
        logger.info("从打卡记录创建AI分析帖子，打卡记录ID：{}", userSign.getId());

        // 创建帖子
        CommunityPost post = new CommunityPost();
        
        // 基本信息
        post.setUserId(userSign.getUid().longValue());
        post.setCheckInRecordId(userSign.getId());
        
        // 标题（优先使用打卡记录标题，否则根据餐次类型生成）
        String mealTypeText = getMealTypeText(userSign.getMealType());
        // Only the fallback suffix differs from the video post, giving for example "晚餐营养分析" for a
        // dinner record with no title.
        post.setTitle(userSign.getTitle() != null ? userSign.getTitle() : mealTypeText + "营养分析");
        
        // 内容
        StringBuilder content = new StringBuilder();
        content.append(mealTypeText).append("营养分析报告\n");
        if (userSign.getNotes() != null && !userSign.getNotes().isEmpty()) {
            content.append("备注：").append(userSign.getNotes()).append("\n");
        }
        if (userSign.getNutritionScore() != null) {
            content.append("营养评分：").append(userSign.getNutritionScore()).append("分\n");
        }
        // The analysis text adds a compliance line, so a rate of 85 appends "达标率：85%".
        if (userSign.getComplianceRate() != null) {
            content.append("达标率：").append(userSign.getComplianceRate()).append("%\n");
        }
        post.setContent(content.toString());
        
        // 封面图（从照片JSON中获取第一张）
        if (userSign.getPhotosJson() != null && !userSign.getPhotosJson().isEmpty()) {
            // Cover extraction is the same as in the video method: the first photo, or unset if
            // parsing fails.
            try {
                List<String> photos = JSON.parseArray(userSign.getPhotosJson(), String.class);
                if (photos != null && !photos.isEmpty()) {
                    post.setCoverImage(photos.get(0));
                }
            } catch (Exception e) {
                logger.warn("解析照片JSON失败：{}", e.getMessage());
            }
        }
        
        // 打卡照片JSON
        post.setImagesJson(userSign.getPhotosJson());
        
        // 营养数据JSON
        String nutritionData = buildNutritionDataJson(userSign);
        post.setNutritionDataJson(nutritionData);
        
        // AI分析数据JSON
        post.setAiAnalysisJson(aiAnalysisJson);
        // Both JSON strings are stored as given, without parsing or checks.
        post.setMealPlanJson(mealPlanJson);
        
        // 帖子类型：AI分析帖子=1
        post.setType(1);
        
        // 初始化统计数据
        post.setLikeCount(0);
        post.setCommentCount(0);
        post.setCollectCount(0);
        post.setShareCount(0);
        post.setViewCount(0);
        post.setQuickCheckinCount(0);
        // The video URL is not set here, and the video count stays 0 until some other path changes
        // it.
        post.setAiVideoCount(0);
        post.setRecommendScore(BigDecimal.ZERO);
        post.setHotScore(BigDecimal.ZERO);
        
        // 初始化状态
        post.setStatus("published");
        post.setPrivacy("public");
        post.setAuditStatus("approved");
        
        // 时间
        post.setCreatedAt(new Date());
        post.setUpdatedAt(new Date());
        
        // 插入数据库
        int result = communityPostMapper.insertPost(post);
        
        // Same result handling as the video method: the post on success, null when no row was
        // inserted.
        if (result > 0) {
            logger.info("成功创建AI分析帖子，帖子ID：{}", post.getPostId());
            return post;
        } else {
            logger.error("创建AI分析帖子失败");
            return null;
        }
    }

    /**
     * 更新帖子的视频URL
     *
     * @param postId 帖子ID
     * @param videoUrl AI生成的视频URL
     * @return 是否成功
     */
    @Override
    public boolean updateVideoUrl(Long postId, String videoUrl) {
        // False when postId matches no row.
        return communityPostMapper.updateVideoUrl(postId, videoUrl) > 0;
    }

    /**
     * 更新帖子的AI分析数据
     *
     * @param postId 帖子ID
     * @param aiAnalysisJson AI分析数据JSON
     * @param mealPlanJson 膳食规划JSON
     * @return 是否成功
     */
    @Override
    public boolean updateAiAnalysis(Long postId, String aiAnalysisJson, String mealPlanJson) {
        // Both JSON fields are passed in one call, so the mapper gets the analysis and the meal
        // plan together.
        return communityPostMapper.updateAiAnalysis(postId, aiAnalysisJson, mealPlanJson) > 0;
    }

    /**
     * 获取餐次类型文本
     *
     * @param mealType 餐次类型
     * @return 餐次类型文本
     */
    private String getMealTypeText(String mealType) {
        // A null meal type gets the same generic label as an unknown one.
        if (mealType == null) {
            return "饮食";
        }
        // Lower-casing makes the match case-insensitive, so "Dinner" and "DINNER" both map to
        // "晚餐".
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

    /**
     * 构建营养数据JSON
     *
     * @param userSign 打卡记录
     * @return 营养数据JSON
     */
    private String buildNutritionDataJson(UserSign userSign) {
        // Nine fixed keys copy the UserSign getters as they are, with no unit conversion.
        Map<String, Object> nutritionData = new HashMap<>();
        nutritionData.put("actualProtein", userSign.getActualProtein());
        nutritionData.put("actualEnergy", userSign.getActualEnergy());
        nutritionData.put("actualPotassium", userSign.getActualPotassium());
        nutritionData.put("actualPhosphorus", userSign.getActualPhosphorus());
        nutritionData.put("actualSodium", userSign.getActualSodium());
        nutritionData.put("targetProtein", userSign.getTargetProtein());
        nutritionData.put("targetEnergy", userSign.getTargetEnergy());
        nutritionData.put("complianceRate", userSign.getComplianceRate());
        nutritionData.put("nutritionScore", userSign.getNutritionScore());
        // Serialized with fastjson and shared by both create methods.
        return JSON.toJSONString(nutritionData);
    }

}
