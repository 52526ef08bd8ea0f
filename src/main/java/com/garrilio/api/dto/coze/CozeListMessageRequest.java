package com.garrilio.api.dto.coze;

import lombok.Data;

/**
 * Coze查看对话消息列表请求参数
 */
@Data
public class CozeListMessageRequest {

    /** 会话ID */
    private String conversationId;

    /** 对话ID */
    private String chatId;
}
