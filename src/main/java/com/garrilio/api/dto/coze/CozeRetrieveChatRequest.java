package com.garrilio.api.dto.coze;

import lombok.Data;

/**
 * Coze查看对话详情请求参数
 */
@Data
public class CozeRetrieveChatRequest {

    /** 会话ID */
    private String conversationId;

    /** 对话ID */
    private String chatId;
}
