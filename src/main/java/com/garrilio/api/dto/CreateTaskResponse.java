package com.garrilio.api.dto;

import lombok.Data;

/**
 * 创建任务响应（predictions接口）
 */
@Data
public class CreateTaskResponse {

    /** 任务ID */
    private String id;

    /** 任务状态：queuing、generating、success、fail */
    private String status;
}
