/*
 * Lists the supported models, each carrying the identifier string that getCode returns.
 */
package com.garrilio.api.enums;

/**
 * Kie AI 模型类型枚举
 */
public enum ModelType {

    NANO_BANANA("google/nano-banana"),
    NANO_BANANA_EDIT("google/nano-banana-edit"),
    NANO_BANANA_PRO("nano-banana-pro");

    private final String code;

    ModelType(String code) {
        this.code = code;
    }

    public String getCode() {
        return code;
    }
}
