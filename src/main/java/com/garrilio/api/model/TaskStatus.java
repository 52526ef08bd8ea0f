/*
 * Carries a task's state as returned by callbacks or status queries, including failure details,
 * result URLs and three timestamps held as Long numbers.
 */
package com.garrilio.api.model;

import lombok.Data;

/**
 * Kie AI 任务状态（回调和查询结果）
 */
@Data
public class TaskStatus {

    private String taskId;

    private String model;

    /** 创建任务时的参数（JSON） */
    private String param;

    /** 任务状态：waiting、generating、success、fail */
    private String state;

    private String failCode;

    private String failMsg;

    private Long completeTime;

    private Long createTime;

    private Long updateTime;

    /** 结果URL列表 */
    private String[] resultUrls;
}
