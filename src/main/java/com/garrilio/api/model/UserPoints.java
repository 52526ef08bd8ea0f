/*
 * Maps a user's points account in v2_user_points with total, available and frozen balances; the
 * class itself does not enforce how the three relate.
 */
package com.garrilio.api.model;

import com.baomidou.mybatisplus.annotation.IdType;
import com.baomidou.mybatisplus.annotation.TableId;
import com.baomidou.mybatisplus.annotation.TableName;

import java.util.Date;

import lombok.Data;

/**
 * 用户积分账户
 */
@Data
@TableName("v2_user_points")
public class UserPoints {

    @TableId(type = IdType.AUTO)
    private Integer id;

    private String uid;

    private Integer totalPoints;

    private Integer availablePoints;

    private Integer frozenPoints;

    private Date createTime;

    private Date updateTime;
}
