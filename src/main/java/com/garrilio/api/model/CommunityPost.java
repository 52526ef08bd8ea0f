/*
 * Maps a row of v2_community_posts, holding a post's text and media, running counters such as
 * likes and views, ranking scores, and several JSON columns kept as raw strings. The primary key
 * column is post_id, which the database assigns.
 */
package com.garrilio.api.model;

import com.baomidou.mybatisplus.annotation.IdType;
import com.baomidou.mybatisplus.annotation.TableId;
import com.baomidou.mybatisplus.annotation.TableName;

import java.math.BigDecimal;
import java.util.Date;

import lombok.Data;

/**
 * 社区帖子
 */
@Data
@TableName("v2_community_posts")
public class CommunityPost {

    @TableId(value = "post_id", type = IdType.AUTO)
    private Long postId;

    /**
     * userId is numeric here, while the other community tables identify users by a String uid.
     */
    private Long userId;

    private Integer checkInRecordId;

    private String title;

    private String content;

    private String coverImage;

    /**
     * Each *Json field holds serialized JSON text, which callers have to parse themselves.
     */
    private String imagesJson;

    private String nutritionDataJson;

    private String tagsJson;

    private Integer likeCount;

    private Integer commentCount;

    private Integer collectCount;

    private Integer shareCount;

    private Integer viewCount;

    private Integer quickCheckinCount;

    private Integer aiVideoCount;

    private BigDecimal recommendScore;

    private BigDecimal hotScore;

    /** 状态：published、deleted */
    private String status;

    private String privacy;

    private String auditStatus;

    private String videoUrl;

    private String mealPlanJson;

    private String aiAnalysisJson;

    private String prompt;

    private String aspectRatio;

    private String remark;

    /** 帖子类型：1-AI分析，2-AI视频 */
    private Integer type;

    private Date createdAt;

    private Date updatedAt;
}
