package com.garrilio.api.service;

import com.baomidou.mybatisplus.extension.service.IService;
import com.garrilio.api.model.CommunityPost;
import com.garrilio.api.model.UserSign;

import java.util.List;

/**
 * Post service built on MyBatis-Plus IService, so generic CRUD is inherited; the methods below add
 * lookups by user, post ID and check-in record.
 */
public interface CommunityPostService extends IService<CommunityPost> {
    
    List<CommunityPost> listByUserId(Long userId);
    
    CommunityPost getByPostId(Long postId);
    
    /**
     * The check-in record ID is an Integer, as in ArticleService.listByCheckInRecordId, while post
     * IDs are Long.
     */
    CommunityPost getByCheckInRecordId(Integer checkInRecordId);
    
    List<CommunityPost> listPublishedPosts(int page, int size);
    
    boolean savePost(CommunityPost post);
    
    boolean deleteByPostId(Long postId);
    
    /**
     * 根据用户打卡创建Post
     * @param userSign 用户打卡记录
     * @param videoUrl 视频URL（可为null）
     * @return CommunityPost
     */
    CommunityPost createPostFromSignWithVideo(UserSign userSign, String videoUrl);
    
    /**
     * 根据用户打卡创建Post
     * @param userSign 用户打卡记录
     * @param aiAnalysisJson AI分析结果JSON（可为null）
     * @param mealPlanJson 膳食规划JSON（可为null）
     * @return CommunityPost
     */
    CommunityPost createPostFromSignWithAnalysis(UserSign userSign, String aiAnalysisJson, String mealPlanJson);
    
    /**
     * 更新Post的视频URL
     * @param postId 信息流ID
     * @param videoUrl 视频URL
     */
    boolean updateVideoUrl(Long postId, String videoUrl);
    
    /**
     * 更新Post的AI分析结果
     * @param postId 信息流ID
     * @param aiAnalysisJson AI分析结果JSON
     * @param mealPlanJson 膳食规划JSON
     */
    boolean updateAiAnalysis(Long postId, String aiAnalysisJson, String mealPlanJson);
}
