/*
 * Maps a row of eb_article, which records AI image and video generation tasks alongside article
 * display fields. visit is stored as text here but as a number in ArticleVO, so copying between
 * the two needs a conversion.
 */
package com.garrilio.api.model;

import com.baomidou.mybatisplus.annotation.IdType;
import com.baomidou.mybatisplus.annotation.TableId;
import com.baomidou.mybatisplus.annotation.TableName;

import java.util.Date;

import lombok.Data;

/**
 * 文章（AI视频、图片任务记录）
 */
@Data
@TableName("eb_article")
public class Article {

    /**
     * IdType.AUTO leaves the id to the database, so it stays null until the row is inserted.
     */
    @TableId(type = IdType.AUTO)
    private Integer id;

    /** 分类ID（租户ID） */
    private String cid;

    private String title;

    private String author;

    private String imageInput;

    private String image2;

    private String image3;

    private String synopsis;

    private String shareTitle;

    private String content;

    private String originalTitle;

    private String imageUrls;

    /** 浏览量 */
    private String visit;

    private Boolean status;

    private Boolean hide;

    /** 任务ID */
    private String taskId;

    private String prompt;

    private String aspectRatio;

    private String videoUrl;

    /** 任务状态：0-处理中，1-完成，2-失败 */
    private Integer statusTask;

    /** 类型：1-图片，2-视频 */
    private Integer type;

    private String tags;

    private String uid;

    private String remark;

    private Date createTime;

    private Date updateTime;
}
