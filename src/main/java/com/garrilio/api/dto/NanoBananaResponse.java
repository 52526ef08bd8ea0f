/*
 * Generic envelope holding a code, a message and a payload: success sets code 200 and the message
 * "success", while error carries a caller-chosen code and message with null data.
 */
package com.garrilio.api.dto;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

/**
 * Nano Banana接口响应
 */
@Data
@NoArgsConstructor
@AllArgsConstructor
public class NanoBananaResponse<T> {

    private int code;

    private String message;

    private T data;

    public static <T> NanoBananaResponse<T> success(T data) {
        return new NanoBananaResponse<>(200, "success", data);
    }

    public static <T> NanoBananaResponse<T> error(int code, String message) {
        return new NanoBananaResponse<>(code, message, null);
    }
}
