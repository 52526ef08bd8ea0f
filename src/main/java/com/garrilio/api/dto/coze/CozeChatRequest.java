package com.garrilio.api.dto.coze;

import java.util.List;
import java.util.Map;

import lombok.Data;

/**
 * Coze对话请求参数
 */
@Data
public class CozeChatRequest {

    /** 智能体ID */
    private String botId;

    /** 用户ID */
    private String userId;

    /** 是否流式返回 */
    private Boolean stream;

    /** 历史消息 */
    private List<ChatMessage> chatHistory;

    /** 本次发送的消息，取第一条的content */
    private List<Map<String, Object>> additionalMessages;

    /**
     * 对话消息
     */
    @Data
    public static class ChatMessage {

        /** 角色：user、assistant */
        private String role;

        /** 消息内容 */
        private String content;
    }
}
