/*
 * Thin helpers for pushing events to a server-sent-events emitter: send catches the IOException
 * from a dropped client and ends the emitter with that error instead of rethrowing it.
 */
package com.garrilio.api.utils;

import java.io.IOException;

import org.springframework.web.servlet.mvc.method.annotation.SseEmitter;

/**
 * SSE推送工具类
 */
public final class SseEmitterUtil {

    private SseEmitterUtil() {
    }

    /**
     * 推送一个事件，推送失败（客户端已断开）时结束连接
     */
    public static void send(SseEmitter emitter, Object event) {
        try {
            emitter.send(event);
        } catch (IOException e) {
            emitter.completeWithError(e);
        }
    }

    public static void complete(SseEmitter emitter) {
        emitter.complete();
    }
}
