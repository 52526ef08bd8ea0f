/*
 * Defines the four task lifecycle states, each pairing a lowercase string code with a description.
 * fromCode maps a received code back to its constant, and isFinalState says whether the state is
 * terminal.
 */
package com.garrilio.api.enums;

/**
 * NanoBanana任务状态枚举
 */
public enum NanoBananaTaskState {
    
    QUEUING("queuing", "任务排队中"),
    GENERATING("generating", "任务处理中"),
    SUCCESS("success", "任务完成"),
    FAIL("fail", "任务失败");
    
    private final String code;
    private final String description;
    
    NanoBananaTaskState(String code, String description) {
        this.code = code;
        this.description = description;
    }
    
    public String getCode() {
        return code;
    }
    
    public String getDescription() {
        return description;
    }
    
    /**
     * 根据code获取枚举
     * @param code 状态码
     * @return 枚举值
     */
    public static NanoBananaTaskState fromCode(String code) {
        // Matching is exact and case-sensitive, so "SUCCESS" fails. A null code matches nothing
        // and reaches the exception below.
        for (NanoBananaTaskState state : values()) {
            if (state.getCode().equals(code)) {
                return state;
            }
        }
        throw new IllegalArgumentException("未知的任务状态: " + code);
    }
    
    /**
     * 判断任务是否已完成（成功或失败）
     * @return true-已完成，false-未完成
     */
    public boolean isFinalState() {
        // QUEUING and GENERATING are the only states that return false.
        return this == SUCCESS || this == FAIL;
    }
}
