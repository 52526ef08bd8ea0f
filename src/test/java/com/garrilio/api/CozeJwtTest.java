package com.garrilio.api;

import static org.assertj.core.api.Assertions.assertThat;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import java.nio.file.Files;
import java.nio.file.Path;
import java.security.KeyPairGenerator;
import java.util.Base64;
import java.util.Map;

import org.junit.jupiter.api.Test;
import org.springframework.test.context.DynamicPropertyRegistry;
import org.springframework.test.context.DynamicPropertySource;

/**
 * J10 用 JWT 授权上传与对话（测试自己生成密钥对），以及未配置饮食分析工作流时的 J12
 */
class CozeJwtTest extends ApiTestBase {

    @DynamicPropertySource
    static void jwtAuth(DynamicPropertyRegistry registry) throws Exception {
        KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
        generator.initialize(2048);
        String pem = "-----BEGIN PRIVATE KEY-----\n"
                + Base64.getMimeEncoder().encodeToString(generator.generateKeyPair().getPrivate().getEncoded())
                + "\n-----END PRIVATE KEY-----\n";
        Path keyFile = Files.createTempFile("coze-key", ".pem");
        Files.writeString(keyFile, pem);
        registry.add("coze.api.auth-type", () -> "jwt");
        registry.add("coze.api.client-id", () -> "client-1");
        registry.add("coze.api.public-key-id", () -> "kid-1");
        registry.add("coze.api.private-key-file", keyFile::toString);
        registry.add("coze.workflow.diet-analysis-id", () -> "");
    }

    @Test
    void uploadAndChatWithJwtIssuedToken() {
        JSONObject file = JSON.parseObject(CozeJobsTest.upload(this, new byte[]{1, 2, 3}).getString("data"));
        assertThat(file.getIntValue("code")).isZero();
        assertThat(file.getJSONObject("data").getIntValue("bytes")).isEqualTo(3);
        JSONObject chat = CozeJobsTest.postJson(this, "/api/coze/chat", CozeJobsTest.chatRequest(false));
        assertThat(chat.getJSONObject("data").getJSONObject("chat").getString("bot_id")).isEqualTo("bot-1");
    }

    @Test
    void dietAnalysisWithoutWorkflowPostsTheCheckInsOwnFigures() {
        String taskId = unique("ana");
        shop().update("INSERT INTO eb_user_sign(uid, meal_type, nutrition_score, compliance_rate, recommended_dishes_json, "
                + "task_id, enableAIAnalysis) VALUES (602, 'snack', 66, 80.5, '[\"苹果\"]', ?, 1)", taskId);
        CozeJobsTest.postJson(this, "/api/diet-checkin/callback/analysis",
                jsonEntity(VideoCallbackTest.kieCallback(taskId, "success", "http://img/p.png")));
        Map<String, Object> post = postForCheckIn(taskId);
        JSONObject analysis = JSON.parseObject((String) post.get("ai_analysis_json"));
        assertThat(analysis.getIntValue("nutritionScore")).isEqualTo(66);
        assertThat(analysis.getBigDecimal("complianceRate")).isEqualByComparingTo("80.5");
        assertThat(post.get("meal_plan_json")).isEqualTo("[\"苹果\"]");
    }
}
