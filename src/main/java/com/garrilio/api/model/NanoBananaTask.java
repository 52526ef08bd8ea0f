/*
 * Holds one task's model, state, JSON input and output, error message and callback URL, with
 * timestamps that start at the moment the object is created.
 */
package com.garrilio.api.model;

import com.garrilio.api.enums.ModelType;
import com.garrilio.api.enums.NanoBananaTaskState;

import java.time.LocalDateTime;

import lombok.Data;

/**
 * Nano Banana任务记录
 */
@Data
public class NanoBananaTask {

    private Long id;

    private String taskId;

    private ModelType modelType;

    private NanoBananaTaskState status;

    /** 输入参数（JSON） */
    private String inputParams;

    /** 输出结果（JSON） */
    private String outputResult;

    private String errorMessage;

    private String callbackUrl;

    /** 创建时间，新建任务时即记录 */
    private LocalDateTime createdAt = LocalDateTime.now();

    /**
     * Field initializers run in declaration order, so updatedAt starts equal to createdAt.
     */
    private LocalDateTime updatedAt = createdAt;

    private LocalDateTime finishedAt;
}
