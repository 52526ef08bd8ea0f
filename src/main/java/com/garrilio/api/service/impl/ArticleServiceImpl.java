package com.garrilio.api.service.impl;

import com.baomidou.mybatisplus.core.conditions.query.QueryWrapper;
import com.baomidou.mybatisplus.extension.service.impl.ServiceImpl;
import com.garrilio.api.config.DataSource;
import com.garrilio.api.mapper.ArticleMapper;
import com.garrilio.api.model.Article;
import com.garrilio.api.service.ArticleService;

import java.util.List;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
public class ArticleServiceImpl extends ServiceImpl<ArticleMapper, Article> implements ArticleService {

    @Autowired
    private ArticleMapper articleMapper;

    /**
     * 创建任务和记录，当前始终返回 false
     *
     * @param article 文章实体
     * @return 是否成功
     */
    @Override
    @DataSource(name = "shop_msh") // 切换到 shop_msh 数据源
    public boolean createTaskAndRecordArticle(Article article) {
        return false;
    }

    /**
     * 根据 taskId 更新视频地址
     *
     * @param taskId   任务ID
     * @param videoUrl 视频地址
     * @return 是否成功
     */
    @Override
    @DataSource(name = "jzjg_jxz") // 切换到 jzjg_jxz 数据源
    public boolean updateArticleRecordInfo(String taskId, String videoUrl) {
        // 根据 task_id 更新 video_url
        Article article = new Article();
        article.setVideoUrl(videoUrl);
        return update(article, new QueryWrapper<Article>().eq("task_id", taskId)); // 更新到 jzjg_jxz 数据库
    }

    /**
     * 根据 task_id 查询文章
     *
     * @param taskId 任务ID
     * @return 文章列表
     */
    @Override
    @DataSource(name = "shop_msh") // 切换到 shop_msh 数据源
    public List<Article> listByTaskId(String taskId) {
        return articleMapper.selectByTaskId(taskId);
    }

    /**
     * 根据 uid 查询文章
     *
     * @param uid 用户ID
     * @return 文章列表
     */
    @Override
    @DataSource(name = "shop_msh") // 切换到 shop_msh 数据源
    public List<Article> listByUid(String uid) {
        return articleMapper.selectByUid(uid);
    }

    /**
     * 根据 status_task 查询文章
     *
     * @param statusTask 任务状态
     * @return 文章列表
     */
    @Override
    @DataSource(name = "shop_msh") // 切换到 shop_msh 数据源
    public List<Article> listByStatusTask(Integer statusTask) {
        return articleMapper.selectByStatusTask(statusTask);
    }

    /**
     * 根据 tags 查询文章
     *
     * @param tags 标签
     * @return 文章列表
     */
    @Override
    @DataSource(name = "shop_msh") // 切换到 shop_msh 数据源
    public List<Article> listByTags(String tags) {
        return articleMapper.selectByTags(tags);
    }

    /**
     * 根据 type 查询文章
     *
     * @param type 文章类型
     * @return 文章列表
     */
    @Override
    @DataSource(name = "shop_msh") // 切换到 shop_msh 数据源
    public List<Article> listByType(Integer type) {
        return articleMapper.selectByType(type);
    }

    /**
     * 根据 postId 查询文章
     *
     * @param postId 帖子ID
     * @return 文章列表
     */
    @Override
    @DataSource(name = "shop_msh") // 切换到 shop_msh 数据源
    public List<Article> listByPostId(Long postId) {
        return articleMapper.selectByPostId(postId);
    }

    /**
     * 根据 check_in_record_id 查询文章
     *
     * @param checkInRecordId 打卡记录ID
     * @return 文章列表
     */
    @Override
    @DataSource(name = "shop_msh") // 切换到 shop_msh 数据源
    public List<Article> listByCheckInRecordId(Integer checkInRecordId) {
        return articleMapper.selectByCheckInRecordId(checkInRecordId);
    }

    /**
     * 查询失败的文章列表
     *
     * @return 失败的文章列表
     */
    @Override
    @DataSource(name = "shop_msh") // 切换到 shop_msh 数据源
    public List<Article> listFailedArticles() {
        return articleMapper.selectFailedArticles();
    }

}
