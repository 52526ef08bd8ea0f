/*
 * Serializable display view of an article. It carries author name and avatar fields that Article
 * lacks, and it holds visit as an Integer where Article stores text.
 */
package com.garrilio.api.model;

import java.io.Serializable;
import java.util.Date;

import lombok.Data;

/**
 * 文章展示对象
 */
@Data
public class ArticleVO implements Serializable {

    /**
     * A fixed serial version keeps earlier serialized instances readable after compatible field
     * changes.
     */
    private static final long serialVersionUID = 1L;

    private Integer id;

    private String title;

    private String imageInput;

    private Integer visit;

    private String authorName;

    private String authorAvatar;

    private String prompt;

    private String synopsis;

    private String videoUrl;

    private String taskId;

    private String aspectRatio;

    private Date createTime;

    private Integer type;

    private Integer statusTask;

    private String tags;

    private String uid;

    private String remark;
}
