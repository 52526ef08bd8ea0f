/*
 * Maps a row of eb_user_sign, which is one meal check-in by a user with photos, notes, AI food
 * recognition results, actual versus target nutrients, report details, and flags for AI video and
 * analysis. List-like data is stored as JSON text in the *Json fields. The two enable flags name
 * their columns explicitly because those columns keep this exact mixed-case spelling instead of
 * the default underscore mapping.
 */
package com.garrilio.api.model;

import com.baomidou.mybatisplus.annotation.IdType;
import com.baomidou.mybatisplus.annotation.TableField;
import com.baomidou.mybatisplus.annotation.TableId;
import com.baomidou.mybatisplus.annotation.TableName;

import java.math.BigDecimal;
import java.util.Date;

import lombok.Data;

/**
 * 用户饮食打卡记录
 */
@Data
@TableName("eb_user_sign")
public class UserSign {

    @TableId(type = IdType.AUTO)
    private Integer id;

    /**
     * uid is an Integer here, unlike the String uid used in the other user-related models.
     */
    private Integer uid;

    private String title;

    private Integer number;

    private Integer balance;

    private Integer type;

    private Integer planId;

    /** 餐次：breakfast、lunch、dinner、snack */
    private String mealType;

    /** 打卡照片URL列表（JSON） */
    private String photosJson;

    private String notes;

    private String voiceUrl;

    private String aiRecognizedFoodsJson;

    private String aiRecognitionStatus;

    private Date aiRecognitionTime;

    /**
     * This flag, isCopied and the two enable flags are Integers rather than Booleans, so code
     * compares them against 1 and must allow for null.
     */
    private Integer isManuallyCorrected;

    private String recommendedDishesJson;

    private String actualDishesJson;

    private BigDecimal actualProtein;

    private BigDecimal actualEnergy;

    private BigDecimal actualPotassium;

    private BigDecimal actualPhosphorus;

    private BigDecimal actualSodium;

    private BigDecimal targetProtein;

    private BigDecimal targetEnergy;

    /** 达标率（%） */
    private BigDecimal complianceRate;

    private String reportId;

    private String reportPdfUrl;

    private Date reportGeneratedAt;

    private Integer reportDownloadCount;

    private Integer reportShareCount;

    private String aiCommentsJson;

    /** 营养评分 */
    private Integer nutritionScore;

    /**
     * Points to the check-in this record was copied from and goes together with the isCopied flag.
     */
    private Integer copiedFromSignId;

    private Integer isCopied;

    /** 打卡日期（yyyy-MM-dd） */
    private String createDay;

    private Date createTime;

    /** AI任务ID */
    private String taskId;

    /** 是否启用AI视频：1-启用 */
    @TableField("enableAIVideo")
    private Integer enableAIVideo;

    /** 是否启用AI分析：1-启用 */
    @TableField("enableAIAnalysis")
    private Integer enableAIAnalysis;
}
