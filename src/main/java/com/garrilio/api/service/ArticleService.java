package com.garrilio.api.service;

import com.baomidou.mybatisplus.extension.service.IService;
import com.garrilio.api.model.Article;

import java.util.List;

/**
 * 文章服务接口
 * 提供文章和任务的关联操作
 */
public interface ArticleService extends IService<Article> {
    
    /**
     * 创建任务和记录文章
     * @param article 文章对象
     * @return 是否成功
     */
    boolean createTaskAndRecordArticle(Article article);
    
    /**
     * 为文章更新记录信息
     * @param taskId 任务ID
     * @param videoUrl 视频地址
     * @return 是否成功
     */
    boolean updateArticleRecordInfo(String taskId, String videoUrl);
    
    /**
     * 根据任务ID查询文章
     * @param taskId 任务ID
     * @return 文章列表
     */
    List<Article> listByTaskId(String taskId);
    
    /**
     * 根据用户uid查询文章
     * @param uid 用户uid
     * @return 文章列表
     */
    List<Article> listByUid(String uid);
    
    /**
     * 根据任务状态查询文章
     * @param statusTask 任务状态
     * @return 文章列表
     */
    List<Article> listByStatusTask(Integer statusTask);
    
    /**
     * 根据标签查询文章
     * @param tags 标签
     * @return 文章列表
     */
    List<Article> listByTags(String tags);
    
    /**
     * 根据模型类型查询文章
     * @param type 模型类型
     * @return 文章列表
     */
    List<Article> listByType(Integer type);
    
    /**
     * 根据信息流ID查询文章
     * @param postId 信息流ID
     * @return 文章列表
     */
    List<Article> listByPostId(Long postId);
    
    /**
     * 根据打卡记录ID查询文章
     * @param checkInRecordId 打卡记录ID
     * @return 文章列表
     */
    List<Article> listByCheckInRecordId(Integer checkInRecordId);
    
    /**
     * 查询失败的文章列表
     * @return 失败文章列表
     */
    List<Article> listFailedArticles();
}
