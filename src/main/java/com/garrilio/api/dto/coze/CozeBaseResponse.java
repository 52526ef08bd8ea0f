/*
 * Generic code, message and data wrapper; its only factory, success, sets code 200 and the message
 * "success".
 */
package com.garrilio.api.dto.coze;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

/**
 * Coze接口统一响应
 */
@Data
@NoArgsConstructor
@AllArgsConstructor
public class CozeBaseResponse<T> {

    private int code;

    private String message;

    private T data;

    public static <T> CozeBaseResponse<T> success(T data) {
        return new CozeBaseResponse<>(200, "success", data);
    }
}
