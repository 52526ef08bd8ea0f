package com.garrilio.api.dto.coze;

import lombok.Data;

import java.util.Map;

/**
 * Coze工作流请求参数
 */
@Data
public class CozeWorkflowRequest {
    /**
     * 工作流ID
     */
    private String workflowId;

    /**
     * 工作流参数
     */
    private Map<String, Object> parameters;

    /**
     * 是否异步执行
     */
    private Boolean isAsync;
}
