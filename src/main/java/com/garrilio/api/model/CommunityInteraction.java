/*
 * Maps a row of v2_community_interactions recording that user uid acted on post postId, with
 * interactionType telling which kind of action it was.
 */
package com.garrilio.api.model;

import com.baomidou.mybatisplus.annotation.IdType;
import com.baomidou.mybatisplus.annotation.TableId;
import com.baomidou.mybatisplus.annotation.TableName;

import java.util.Date;

import lombok.Data;

/**
 * 社区互动（点赞、收藏等）
 */
@Data
@TableName("v2_community_interactions")
public class CommunityInteraction {

    @TableId(type = IdType.AUTO)
    private Integer id;

    private String uid;

    private Integer postId;

    /** 互动类型 */
    private Integer interactionType;

    private Date createTime;

    private Date updateTime;
}
