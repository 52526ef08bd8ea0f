/*
 * Sends blocking GET and POST requests through one shared java.net.http client and returns the
 * response body as UTF-8 text. Both public methods build requests through newBuilder, which
 * appends URL-encoded query parameters and copies headers, and then call send, which turns I/O
 * failures and interruptions into RuntimeException. The HTTP status code is not examined, so an
 * error response body is returned like any other.
 */
package com.garrilio.api.helper;

import java.io.IOException;
import java.net.URI;
import java.net.URLEncoder;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.Map;
import java.util.stream.Collectors;

/**
 * HTTP请求工具类，返回响应体文本
 */
public final class HttpRequestUtils {

    /**
     * All calls share this one client; its 30-second connect timeout is separate from the
     * 60-second per-request timeout set in newBuilder.
     */
    private static final HttpClient CLIENT = HttpClient.newBuilder()
            .connectTimeout(Duration.ofSeconds(30))
            .build();

    private HttpRequestUtils() {
    }

    /**
     * 发送带请求头的POST请求
     * @param url 地址
     * @param body 请求体（JSON）
     * @param params URL查询参数，可为null
     * @param headers 请求头，可为null
     * @return 响应体
     */
    public static String postWithHeaders(String url, String body, Map<String, String> params, Map<String, String> headers) {
        HttpRequest.Builder builder = newBuilder(url, params, headers)
                .POST(HttpRequest.BodyPublishers.ofString(body, StandardCharsets.UTF_8));
        // JSON becomes the Content-Type only when the caller passed none, and the key lookup is
        // case-sensitive, so a "content-type" entry still gets this header added.
        if (headers == null || !headers.containsKey("Content-Type")) {
            builder.header("Content-Type", "application/json");
        }
        return send(builder.build());
    }

    /**
     * 发送带请求头的GET请求
     * @param url 地址
     * @param params URL查询参数，可为null
     * @param headers 请求头，可为null
     * @return 响应体
     */
    public static String getWithHeaders(String url, Map<String, String> params, Map<String, String> headers) {
        return send(newBuilder(url, params, headers).GET().build());
    }

    private static HttpRequest.Builder newBuilder(String url, Map<String, String> params, Map<String, String> headers) {
        if (params != null && !params.isEmpty()) {
            // Parameters are joined onto any existing query string. For example, url "a?x=1" with
            // {y: "b c"} becomes "a?x=1&y=b+c"; only values are encoded, and keys go in as given.
            url += (url.contains("?") ? "&" : "?") + params.entrySet().stream()
                    .map(e -> e.getKey() + "=" + URLEncoder.encode(e.getValue(), StandardCharsets.UTF_8))
                    .collect(Collectors.joining("&"));
        }
        HttpRequest.Builder builder = HttpRequest.newBuilder(URI.create(url)).timeout(Duration.ofSeconds(60));
        if (headers != null) {
            headers.forEach(builder::header);
        }
        return builder;
    }

    private static String send(HttpRequest request) {
        try {
            return CLIENT.send(request, HttpResponse.BodyHandlers.ofString(StandardCharsets.UTF_8)).body();
        } catch (IOException e) {
            throw new RuntimeException("HTTP请求失败: " + request.uri() + ", " + e.getMessage(), e);
        } catch (InterruptedException e) {
            // Restores the interrupt flag so callers further up the stack can still see that the
            // thread was interrupted.
            Thread.currentThread().interrupt();
            throw new RuntimeException("HTTP请求被中断: " + request.uri(), e);
        }
    }
}
