/*
 * Maps one row of eb_user_integral_record, a ledger entry with a type code that pairs the points
 * changed in integral with the balance left afterwards.
 */
package com.garrilio.api.model;

import com.baomidou.mybatisplus.annotation.IdType;
import com.baomidou.mybatisplus.annotation.TableId;
import com.baomidou.mybatisplus.annotation.TableName;

import java.util.Date;

import lombok.Data;

/**
 * 用户积分记录
 */
@Data
@TableName("eb_user_integral_record")
public class UserIntegralRecord {

    @TableId(type = IdType.AUTO)
    private Integer id;

    private String uid;

    private Integer type;

    private String title;

    /** 积分 */
    private Integer integral;

    /** 剩余积分 */
    private Integer balance;

    /** 备注 */
    private String mark;

    private Date createTime;

    private Date updateTime;
}
