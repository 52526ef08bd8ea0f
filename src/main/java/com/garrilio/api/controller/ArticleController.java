/*
 * Serves REST endpoints under /api/articles that read, search and change article rows through
 * ArticleMapper, and turns each row into an ArticleVO whose author avatar is looked up through
 * UserMapper. Only the paged list in getArticles reads from and writes to ArticleCacheService; the
 * detail and search endpoints always query the database. Each write endpoint (create, update,
 * delete, status by task id) clears all cached list pages after a successful database change, so
 * the next list request rebuilds its page from current rows.
 */
package com.garrilio.api.controller;

import com.baomidou.mybatisplus.core.conditions.query.QueryWrapper;
import com.baomidou.mybatisplus.extension.plugins.pagination.Page;
import com.garrilio.api.dto.ResponseResult;
import com.garrilio.api.mapper.ArticleMapper;
import com.garrilio.api.mapper.UserMapper;
import com.garrilio.api.model.Article;
import com.garrilio.api.model.ArticleVO;
import com.garrilio.api.model.User;
import com.garrilio.api.service.ArticleCacheService;

import io.swagger.v3.oas.annotations.Operation;
import io.swagger.v3.oas.annotations.Parameter;
import io.swagger.v3.oas.annotations.tags.Tag;

import java.util.Date;
import java.util.List;
import java.util.Random;
import java.util.stream.Collectors;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.web.bind.annotation.DeleteMapping;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.PutMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.RestController;

/**
 * 文章管理控制器
 */
@RestController
@RequestMapping("/api/articles")
@Tag(name = "文章管理", description = "文章管理接口")
public class ArticleController {
    
    /**
     * Source of article rows for every endpoint; paging goes through selectPage with a
     * QueryWrapper.
     */
    @Autowired
    private ArticleMapper articleMapper;
    
    /**
     * Used only to find an author's avatar by the article's uid while building view objects.
     */
    @Autowired
    private UserMapper userMapper;
    
    /**
     * Holds cached list pages for getArticles; it is emptied as a whole by clearArticlesCache
     * after writes.
     */
    @Autowired
    private ArticleCacheService articleCacheService;
    
    @Operation(summary = "分页查询文章列表", description = "分页查询文章列表")
    @GetMapping
    public ResponseResult<Page<ArticleVO>> getArticles(
            @Parameter(description = "页码") @RequestParam(defaultValue = "1") Integer page,
            @Parameter(description = "每页数量") @RequestParam(defaultValue = "10") Integer size) {
       
        // 限制每页数量
        if (size > 100) {
            // Sizes above 100 are cut to 100 before the cache lookup, so size=250 and size=100 ask
            // the cache for the same page and get the same result.
            size = 100;
        }
        
        // 尝试从缓存获取数据
        Page<ArticleVO> cachedResult = articleCacheService.getArticlesFromCache(page, size);
        // A cache hit returns at once, skipping both the article query and the per-article user
        // lookups.
        if (cachedResult != null) {
            return ResponseResult.success(cachedResult);
        }
        
        // 缓存未命中，从数据库获取数据
        Page<Article> pageObj = new Page<>(page, size);
        // A separate page of view objects is needed because the mapper fills a Page of Article;
        // only records and total are copied into it below.
        Page<ArticleVO> result = new Page<>(page, size);
        
        // 构建查询条件：只查询status_task=1的文章
        QueryWrapper<Article> queryWrapper = new QueryWrapper<>();
        // The public list shows only rows whose status_task is 1, newest id first; for page=2,
        // size=10 it returns the 11th to 20th matching rows by descending id.
        queryWrapper.eq("status_task", 1);
        queryWrapper.orderByDesc("id");
        
        Page<Article> articlePage = articleMapper.selectPage(pageObj, queryWrapper);
        
        // 转换为VO对象并获取作者信息
        List<ArticleVO> voList = articlePage.getRecords().stream().map(article -> {
            // Each row is copied field by field into a new view object; visit is stored as text,
            // becomes 0 when null, and a non-numeric string makes parseInt throw out of the
            // request, since nothing here catches it.
            ArticleVO vo = new ArticleVO();
            vo.setId(article.getId());
            vo.setTitle(article.getTitle());
            vo.setImageInput(article.getImageInput());
            // 类型转换：将String类型的visit转换为Integer
            vo.setVisit(article.getVisit() != null ? Integer.parseInt(article.getVisit()) : 0);
            vo.setAuthorName(article.getAuthor());
            
            // 处理作者头像，如果查询不到则使用固定占位图
            String avatar = "/static/images/placeholder.png";
            // The avatar stays the placeholder unless the user row has a non-empty avatar; any
            // exception during the lookup or the checks is swallowed, so one author's lookup
            // cannot fail the whole page.
            try {
                if (article.getUid() != null && !article.getUid().isEmpty()) {
                    // One user query runs per article with a uid, so a page of 10 such articles
                    // costs 10 extra queries on a cache miss.
                    User user = userMapper.selectByUid(article.getUid());
                    if (user.getAvatar() != null && !user.getAvatar().isEmpty()) {
                        avatar = user.getAvatar();
                    }
                }
            } catch (Exception e) {
                // 查询用户信息失败，使用占位图，不抛出异常
                avatar = "/static/images/placeholder.png";
            }
            vo.setAuthorAvatar(avatar);
            
            vo.setPrompt(article.getPrompt());
            vo.setSynopsis(article.getSynopsis());
            vo.setVideoUrl(article.getVideoUrl());
            vo.setTaskId(article.getTaskId());
            vo.setAspectRatio(article.getAspectRatio());
            vo.setCreateTime(article.getCreateTime());
            vo.setType(article.getType());
            vo.setStatusTask(article.getStatusTask());
            
            // 填充数据库字段
            vo.setTags(article.getTags());
            vo.setUid(article.getUid());
            
            return vo;
        }).collect(Collectors.toList());
        
        result.setRecords(voList);
        // Total comes from the article query, so page counts reflect all rows with status_task 1,
        // not the length of this page.
        result.setTotal(articlePage.getTotal());
        
        // 将结果保存到缓存
        articleCacheService.saveArticlesToCache(page, size, result);
        
        // The result has just been saved to the cache under the same page and clamped size used
        // for the lookup, so an identical request is served from the cache until a write clears
        // it.
        return ResponseResult.success(result);
    }
    
    /**
     * Loads one article by id without the cache and returns an error result rather than throwing
     * when no row matches; visit is converted the same way as in the list.
     */
    @Operation(summary = "根据ID获取文章详情", description = "根据ID获取文章详情")
    @GetMapping("/{id}")
    public ResponseResult<ArticleVO> getArticleById(@Parameter(description = "文章ID") @PathVariable Integer id) {
        Article article = articleMapper.selectById(id);
        if (article == null) {
            return ResponseResult.error("文章不存在");
        }
        
        ArticleVO vo = new ArticleVO();
        vo.setId(article.getId());
        vo.setTitle(article.getTitle());
        vo.setImageInput(article.getImageInput());
        // 类型转换：将String类型的visit转换为Integer
        vo.setVisit(article.getVisit() != null ? Integer.parseInt(article.getVisit()) : 0);
        vo.setAuthorName(article.getAuthor());
        vo.setPrompt(article.getPrompt());
        vo.setSynopsis(article.getSynopsis());
        vo.setVideoUrl(article.getVideoUrl());
        vo.setTaskId(article.getTaskId());
        vo.setAspectRatio(article.getAspectRatio());
        vo.setCreateTime(article.getCreateTime());
        vo.setType(article.getType());
        vo.setStatusTask(article.getStatusTask());
        
        // 填充数据库字段
        vo.setTags(article.getTags());
        vo.setUid(article.getUid());
        
        // 处理作者头像，如果查询不到则使用固定占位图
        String avatar = "/static/images/placeholder.png";
        // The avatar lookup runs after all other fields are copied and falls back to the
        // placeholder when the uid is empty, the user is missing, the avatar is blank, or the
        // query throws.
        try {
            if (article.getUid() != null && !article.getUid().isEmpty()) {
                User user = userMapper.selectByUid(article.getUid());
                if (user != null && user.getAvatar() != null && !user.getAvatar().isEmpty()) {
                    avatar = user.getAvatar();
                }
            }
        } catch (Exception e) {
            // 查询用户信息失败，使用占位图，不抛出异常
            avatar = "/static/images/placeholder.png";
        }
        vo.setAuthorAvatar(avatar);
        
        return ResponseResult.success(vo);
    }
    
    /**
     * This endpoint has no cache and applies each filter only when its parameter is given, so with
     * no filters it pages over all articles of any status; its default page size is 100.
     */
    @Operation(summary = "根据条件查询文章列表", description = "根据status_task、uid、tags等字段查询文章数据")
    @GetMapping("/search")
    public ResponseResult<Page<ArticleVO>> searchArticles(
            @Parameter(description = "任务状态") @RequestParam(required = false) Integer statusTask,
            @Parameter(description = "用户ID") @RequestParam(required = false) String uid,
            @Parameter(description = "标签") @RequestParam(required = false) String tags,
            @Parameter(description = "类型") @RequestParam(required = false) String type,
            @Parameter(description = "页码") @RequestParam(defaultValue = "1") Integer page,
            @Parameter(description = "每页数量") @RequestParam(defaultValue = "100") Integer size) {
       
        // 限制每页数量
        if (size > 100) {
            size = 100;
        }
        
        Page<Article> pageObj = new Page<>(page, size);
        Page<ArticleVO> result = new Page<>(page, size);
        
        // 构建查询条件
        QueryWrapper<Article> queryWrapper = new QueryWrapper<>();
        // Filters are joined with AND; status, type and uid must match exactly.
        if (statusTask != null) {
            queryWrapper.eq("status_task", statusTask);
        }
        if (type != null && !type.isEmpty()) {
            queryWrapper.eq("type", type);
        }
        if (uid != null && !uid.isEmpty()) {
            queryWrapper.eq("uid", uid);
        }
        if (tags != null && !tags.isEmpty()) {
            // Tags match when the column contains the given text anywhere, e.g. tags=cat also
            // matches a row whose tags hold "wildcat".
            queryWrapper.like("tags", tags);
        }
        queryWrapper.orderByDesc("id");
        
        Page<Article> articlePage = articleMapper.selectPage(pageObj, queryWrapper);
        
        // 转换为VO对象并获取作者信息
        List<ArticleVO> voList = articlePage.getRecords().stream().map(article -> {
            // Conversion follows getArticles, except that a null visit becomes a random number
            // from 0 to 999, drawn anew on each request, and remark is also copied.
            ArticleVO vo = new ArticleVO();
            vo.setId(article.getId());
            vo.setTitle(article.getTitle());
            vo.setImageInput(article.getImageInput());
            // 类型转换：将String类型的visit转换为Integer，如果查询不到就生成随机数
            vo.setVisit(article.getVisit() != null ? Integer.parseInt(article.getVisit()) : new Random().nextInt(1000));
            vo.setAuthorName(article.getAuthor());
            
            // 处理作者头像，如果查询不到则使用固定占位图
            String avatar = "/static/images/placeholder.png";
            try {
                if (article.getUid() != null && !article.getUid().isEmpty()) {
                    User user = userMapper.selectByUid(article.getUid());
                    if (user.getAvatar() != null && !user.getAvatar().isEmpty()) {
                        avatar = user.getAvatar();
                    }
                }
            } catch (Exception e) {
                // 查询用户信息失败，使用占位图，不抛出异常
                avatar = "/static/images/placeholder.png";
            }
            vo.setAuthorAvatar(avatar);
            
            vo.setPrompt(article.getPrompt());
            vo.setSynopsis(article.getSynopsis());
            vo.setVideoUrl(article.getVideoUrl());
            vo.setTaskId(article.getTaskId());
            vo.setAspectRatio(article.getAspectRatio());
            vo.setCreateTime(article.getCreateTime());
            vo.setType(article.getType());
            vo.setStatusTask(article.getStatusTask());
            
            // 填充数据库字段
            vo.setTags(article.getTags());
            vo.setUid(article.getUid());
            vo.setRemark(article.getRemark());
            return vo;
        }).collect(Collectors.toList());
        
        result.setRecords(voList);
        result.setTotal(articlePage.getTotal());
        return ResponseResult.success(result);
    }
    
    /**
     * The server sets both timestamps, overwriting any values in the body, before inserting the
     * posted entity.
     */
    @Operation(summary = "创建文章", description = "创建文章")
    @PostMapping
    public ResponseResult<String> createArticle(@Parameter(description = "文章对象") @RequestBody Article article) {
        article.setCreateTime(new Date());
        article.setUpdateTime(new Date());
        
        int result = articleMapper.insert(article);
        // insert returns the affected row count; only a positive count clears the list cache, so a
        // failed insert leaves cached pages in place.
        if (result > 0) {
            // 清除文章列表缓存
            clearArticlesCache();
            return ResponseResult.success("文章创建成功");
        } else {
            return ResponseResult.error("文章创建失败");
        }
    }
    
    /**
     * The path id overrides any id in the body, so the row changed is always the one named in the
     * URL.
     */
    @Operation(summary = "更新文章", description = "更新文章")
    @PutMapping("/{id}")
    public ResponseResult<String> updateArticle(@Parameter(description = "文章ID") @PathVariable Integer id, 
                                               @Parameter(description = "文章对象") @RequestBody Article article) {
        // Checking existence first lets an unknown id produce a not-found error distinct from an
        // update that affects no rows.
        Article existingArticle = articleMapper.selectById(id);
        if (existingArticle == null) {
            return ResponseResult.error("文章不存在");
        }
        
        article.setId(id);
        article.setUpdateTime(new Date());
        
        int result = articleMapper.updateById(article);
        if (result > 0) {
            // 清除文章列表缓存
            clearArticlesCache();
            return ResponseResult.success("文章更新成功");
        } else {
            return ResponseResult.error("文章更新失败");
        }
    }
    
    @Operation(summary = "删除文章", description = "删除文章")
    @DeleteMapping("/{id}")
    public ResponseResult<String> deleteArticle(@Parameter(description = "文章ID") @PathVariable Integer id) {
        // Same existence check as update, so deleting an unknown id reports not found rather than
        // a failed delete.
        Article existingArticle = articleMapper.selectById(id);
        if (existingArticle == null) {
            return ResponseResult.error("文章不存在");
        }
        
        int result = articleMapper.deleteById(id);
        if (result > 0) {
            // 清除文章列表缓存
            clearArticlesCache();
            return ResponseResult.success("文章删除成功");
        } else {
            return ResponseResult.error("文章删除失败");
        }
    }
    
    @Operation(summary = "根据任务ID更新文章状态", description = "根据任务ID更新文章状态")
    @PutMapping("/task/{taskId}/status")
    public ResponseResult<String> updateArticleStatusByTaskId(
            @Parameter(description = "任务ID") @PathVariable String taskId,
            @Parameter(description = "任务状态") @RequestParam Integer statusTask) {
        
        // 根据taskId查询文章
        QueryWrapper<Article> queryWrapper = new QueryWrapper<>();
        queryWrapper.eq("task_id", taskId);
        // The query has no ordering, so when several articles share a task id only the first row
        // the database returns is updated and the others keep their status.
        List<Article> articles = articleMapper.selectList(queryWrapper);
        
        if (articles.isEmpty()) {
            return ResponseResult.error("未找到对应任务ID的文章");
        }
        
        Article article = articles.get(0);
        // The whole loaded entity is written back through updateById with the new status and
        // update time.
        article.setStatusTask(statusTask);
        article.setUpdateTime(new Date());
        
        int result = articleMapper.updateById(article);
        if (result > 0) {
            // 清除文章列表缓存
            clearArticlesCache();
            return ResponseResult.success("文章状态更新成功");
        } else {
            return ResponseResult.error("文章状态更新失败");
        }
    }
    
    /**
     * 清除文章列表缓存
     */
    private void clearArticlesCache() {
        // Drops every cached list page rather than only affected ones, since any insert, update or
        // delete can shift which rows fall on each page.
        articleCacheService.clearAllArticlesCache();
    }
    
}
