/*
 * Maps a row of v2_community_follows, where each row is one directed edge from followerUid to
 * followedUid with a database-assigned id.
 */
package com.garrilio.api.model;

import com.baomidou.mybatisplus.annotation.IdType;
import com.baomidou.mybatisplus.annotation.TableId;
import com.baomidou.mybatisplus.annotation.TableName;

import java.util.Date;

import lombok.Data;

/**
 * 社区关注关系
 */
@Data
@TableName("v2_community_follows")
public class CommunityFollow {

    @TableId(type = IdType.AUTO)
    private Integer id;

    /** 关注者UID */
    private String followerUid;

    /** 被关注者UID */
    private String followedUid;

    private Date createTime;

    private Date updateTime;
}
