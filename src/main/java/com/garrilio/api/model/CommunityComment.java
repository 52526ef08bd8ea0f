/*
 * Maps a row of v2_community_comments: a comment belongs to a post through postId and nests under
 * another comment through parentId, where 0 marks a top-level comment.
 */
package com.garrilio.api.model;

import com.baomidou.mybatisplus.annotation.IdType;
import com.baomidou.mybatisplus.annotation.TableId;
import com.baomidou.mybatisplus.annotation.TableName;

import java.util.Date;

import lombok.Data;

/**
 * 社区评论
 */
@Data
@TableName("v2_community_comments")
public class CommunityComment {

    @TableId(type = IdType.AUTO)
    private Integer id;

    private String uid;

    private Integer postId;

    /** 父评论ID，0为一级评论 */
    private Integer parentId;

    private String content;

    private Integer likeCount;

    /** 状态：2-已删除 */
    private Integer status;

    private Date createTime;

    private Date updateTime;
}
