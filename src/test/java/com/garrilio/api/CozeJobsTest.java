package com.garrilio.api;

import static org.assertj.core.api.Assertions.assertThat;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.Test;
import org.springframework.core.io.ByteArrayResource;
import org.springframework.http.HttpEntity;
import org.springframework.http.HttpHeaders;
import org.springframework.http.MediaType;
import org.springframework.util.LinkedMultiValueMap;
import org.springframework.util.MultiValueMap;

/**
 * J7-J10、J12：Coze 对话、工作流、对话详情与消息、文件上传（PAT）、饮食分析回调，经 coze-api 与替身服务
 */
class CozeJobsTest extends ApiTestBase {

    static Map<String, Object> chatRequest(boolean stream) {
        return Map.of("botId", "bot-1", "userId", "u-1", "stream", stream,
                "chatHistory", List.of(Map.of("role", "assistant", "content", "你好")),
                "additionalMessages", List.of(Map.of("content", "今天吃什么")));
    }

    static JSONObject postJson(ApiTestBase test, String url, Object body) {
        return JSON.parseObject(test.rest.postForObject(url, body, String.class));
    }

    static JSONObject upload(ApiTestBase test, byte[] content) {
        MultiValueMap<String, Object> form = new LinkedMultiValueMap<>();
        form.add("file", new ByteArrayResource(content) {
            @Override
            public String getFilename() {
                return "meal.txt";
            }
        });
        HttpHeaders headers = new HttpHeaders();
        headers.setContentType(MediaType.MULTIPART_FORM_DATA);
        return postJson(test, "/api/coze/file/upload", new HttpEntity<>(form, headers));
    }

    @Test
    void chatThenRetrieveAndListItsMessages() throws InterruptedException {
        JSONObject chat = postJson(this, "/api/coze/chat", chatRequest(false)).getJSONObject("data").getJSONObject("chat");
        assertThat(chat.getString("status")).isEqualTo("in_progress");
        Map<String, Object> ids = Map.of("conversationId", chat.getString("conversation_id"), "chatId", chat.getString("id"));

        Thread.sleep(2100);
        JSONObject retrieved = postJson(this, "/api/coze/chat/retrieve", ids).getJSONObject("data").getJSONObject("chat");
        assertThat(retrieved.getString("status")).isEqualTo("completed");
        assertThat(retrieved.getString("bot_id")).isEqualTo("bot-1");

        List<JSONObject> messages = postJson(this, "/api/coze/chat/messages/list", ids).getJSONObject("data")
                .getJSONArray("messages").toJavaList(JSONObject.class);
        assertThat(messages).extracting(m -> m.getString("role")).containsExactly("user", "assistant");
        assertThat(messages.get(0).getString("content")).isEqualTo("今天吃什么");
        assertThat(messages.get(1).getString("content")).contains("今天吃什么");

        assertThat(rest.postForEntity("/api/coze/chat/retrieve", Map.of("conversationId", "1", "chatId", "2"), String.class)
                .getStatusCodeValue()).isEqualTo(500);
    }

    @Test
    void chatStreamSendsTheEventsAndCompletes() {
        String events = rest.postForObject("/api/coze/chat", chatRequest(true), String.class);
        assertThat(events).contains("\"event\":\"conversation.chat.created\"", "\"event\":\"conversation.message.delta\"",
                "\"event\":\"conversation.chat.completed\"", "\"event\":\"done\"", "今天吃什么");
    }

    @Test
    void workflowRunAndStream() {
        Map<String, Object> request = Map.of("workflowId", "wf-1", "parameters", Map.of("city", "杭州"));
        JSONObject run = postJson(this, "/api/coze/workflow/run", request).getJSONObject("data");
        assertThat(JSON.parseObject(run.getString("data")).getString("output")).contains("wf-1", "city=杭州");

        String streamed = rest.postForObject("/api/coze/workflow/stream", request, String.class);
        assertThat(streamed).contains("\"event\":\"Message\"", "city=杭州", "\"event\":\"Done\"");
        String async = rest.postForObject("/api/coze/workflow/run",
                Map.of("workflowId", "wf-2", "parameters", Map.of("a", 1), "isAsync", true), String.class);
        assertThat(async).contains("wf-2", "\"event\":\"Done\"");
    }

    @Test
    void fileUploadWithPersonalAccessToken() {
        JSONObject file = JSON.parseObject(upload(this, "米饭 200g".getBytes()).getString("data")).getJSONObject("data");
        assertThat(file.getString("file_name")).endsWith("_meal.txt");
        assertThat(file.getIntValue("bytes")).isEqualTo("米饭 200g".getBytes().length);
    }

    @Test
    void dietAnalysisCallbackRunsTheWorkflowAndPostsItsResult() {
        String taskId = unique("ana");
        shop().update("INSERT INTO eb_user_sign(uid, meal_type, notes, nutrition_score, task_id, enableAIAnalysis) "
                + "VALUES (601, 'dinner', '清淡', 75, ?, 1)", taskId);
        String payload = VideoCallbackTest.kieCallback(taskId, "success", "http://img/processed.png");
        JSONObject answer = postJson(this, "/api/diet-checkin/callback/analysis", jsonEntity(payload));
        Map<String, Object> post = postForCheckIn(taskId);
        assertThat(answer.getString("data")).isEqualTo("饮食打卡分析发布成功，帖子ID: " + post.get("post_id"));
        assertThat(post).containsEntry("type", 1).containsEntry("title", "晚餐营养分析");
        String output = JSON.parseObject((String) post.get("ai_analysis_json")).getString("data");
        assertThat(JSON.parseObject(output).getString("output"))
                .contains("7420000000000000001", "mealType=dinner", "notes=清淡", "processedImageUrl=http://img/processed.png");
        assertThat(post.get("meal_plan_json")).isNull();
    }
}
