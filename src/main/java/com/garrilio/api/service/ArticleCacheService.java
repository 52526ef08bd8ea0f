package com.garrilio.api.service;

import com.baomidou.mybatisplus.extension.plugins.pagination.Page;
import com.garrilio.api.model.ArticleVO;
import com.garrilio.api.util.RedisUtil;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

/**
 * 文章缓存服务
 * 负责处理文章相关的Redis缓存操作
 */
@Service
public class ArticleCacheService {
    
    @Autowired
    private RedisUtil redisUtil;
    
    // Redis key前缀
    private static final String CACHE_PREFIX = "models-api:articles:";
    
    // 默认缓存过期时间（5分钟）
    private static final long DEFAULT_EXPIRE_TIME = 5 * 60;
    
    /**
     * 生成分页查询的缓存key
     * @param page 页码
     * @param size 每页大小
     * @return 缓存key
     */
    private String generateCacheKey(int page, int size) {
        return CACHE_PREFIX + page + ":" + size;
    }
    
    /**
     * 从缓存中获取文章数据
     * @param page 页码
     * @param size 每页大小
     * @return 分页数据
     */
    @SuppressWarnings("unchecked")
    public Page<ArticleVO> getArticlesFromCache(int page, int size) {
        String cacheKey = generateCacheKey(page, size);
        Object cachedData = redisUtil.get(cacheKey);
        return cachedData != null ? (Page<ArticleVO>) cachedData : null;
    }
    
    /**
     * 将文章数据保存到缓存
     * @param page 页码
     * @param size 每页大小
     * @param result 分页数据
     */
    public void saveArticlesToCache(int page, int size, Page<ArticleVO> result) {
        String cacheKey = generateCacheKey(page, size);
        redisUtil.set(cacheKey, result, DEFAULT_EXPIRE_TIME);
    }
    
    /**
     * 清除所有文章缓存
     */
    public void clearAllArticlesCache() {
        // 不使用Redis的KEYS命令，只清除常用的分页缓存（页码1-20，每页10-100）
        for (int page = 1; page <= 20; page++) {
            for (int size = 10; size <= 100; size += 10) {
                String cacheKey = generateCacheKey(page, size);
                redisUtil.del(cacheKey);
            }
        }
    }
    
    /**
     * 清除指定页码和大小的文章缓存
     * @param page 页码
     * @param size 每页大小
     */
    public void clearArticlesCache(int page, int size) {
        String cacheKey = generateCacheKey(page, size);
        redisUtil.del(cacheKey);
    }
}
