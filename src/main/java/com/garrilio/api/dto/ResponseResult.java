/*
 * Standard API envelope built through static factories: success sets code 200 with the data, and
 * every failure factory ends in fail(int, String), which leaves data null.
 */
package com.garrilio.api.dto;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

/**
 * 统一响应结果
 */
@Data
@NoArgsConstructor
@AllArgsConstructor
public class ResponseResult<T> {

    /** 状态码，200表示成功 */
    private int code;

    /** 提示信息 */
    private String message;

    /** 响应数据 */
    private T data;

    public static <T> ResponseResult<T> success(T data) {
        return new ResponseResult<>(200, "success", data);
    }

    public static <T> ResponseResult<T> fail(String message) {
        return fail(500, message);
    }

    public static <T> ResponseResult<T> fail(int code, String message) {
        return new ResponseResult<>(code, message, null);
    }

    /**
     * Behaves the same as fail(String); both produce code 500.
     */
    public static <T> ResponseResult<T> error(String message) {
        return fail(500, message);
    }
}
