package com.garrilio.api.dto;

import lombok.Data;

/**
 * 查询任务响应（predictions接口）
 */
@Data
public class QueryTaskResponse {

    /** 任务状态：queuing、generating、success、fail */
    private String status;

    /** 任务输出结果 */
    private Object output;

    /** 错误信息 */
    private String error;
}
