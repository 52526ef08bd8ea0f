package com.garrilio.api;

import static org.assertj.core.api.Assertions.assertThat;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.garrilio.api.config.KieAIConfig;
import com.garrilio.api.dto.CreateTaskResponse;
import com.garrilio.api.dto.TextToImageInput;
import com.garrilio.api.model.Article;
import com.garrilio.api.model.TaskStatus;
import com.garrilio.api.service.NanoBananaService;
import com.garrilio.api.service.Sora2Service;

import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.web.server.LocalServerPort;
import org.springframework.http.HttpMethod;

/**
 * Kie AI 图片（J14-J16、J27）、视频（J18，含 J13 经替身回调）与推送（J19），经 stubs/ 替身服务
 */
class KieAiJobsTest extends ApiTestBase {

    @Autowired private Sora2Service sora2Service;
    @Autowired private NanoBananaService nanoBananaService;
    @Autowired private KieAIConfig kieAIConfig;
    @LocalServerPort private int port;

    private String callbackUrl() {
        return "http://127.0.0.1:" + port + "/api/kieai/callback20994";
    }

    private Map<String, Object> articleWithTask(String taskId) throws InterruptedException {
        for (int i = 0; i < 50; i++) {
            List<Map<String, Object>> rows = shop().queryForList("SELECT * FROM eb_article WHERE task_id = ?", taskId);
            if (!rows.isEmpty() && !Integer.valueOf(0).equals(rows.get(0).get("status_task"))) {
                return rows.get(0);
            }
            Thread.sleep(200);
        }
        return shop().queryForMap("SELECT * FROM eb_article WHERE task_id = ?", taskId);
    }

    @Test
    void textToVideoIsRecordedThenFinishedByTheStandInsCallback() throws Exception {
        String taskId = sora2Service.createTextToVideoTask("742", "海边日落", "sunset over the sea", "landscape",
                true, callbackUrl(), "key-1", "9001", "alice");
        Map<String, Object> article = shop().queryForMap("SELECT * FROM eb_article WHERE task_id = ?", taskId);
        assertThat(article).containsEntry("title", "海边日落").containsEntry("status_task", 0).containsEntry("cid", "742");

        article = articleWithTask(taskId);
        assertThat(article).containsEntry("status_task", 1);
        assertThat((String) article.get("video_url")).endsWith("/files/" + taskId + "/result-1.mp4");
        // 回调不清除列表缓存（缓存5分钟过期），经一次文章写操作清除后列表可见
        call(HttpMethod.PUT, "/api/articles/task/" + taskId + "/status?statusTask=1", null);
        assertThat(ArticleApiTest.records(ArticleApiTest.data(call(HttpMethod.GET, "/api/articles", null))))
                .extracting(r -> r.get("taskId")).contains(taskId);
    }

    @Test
    void imageToVideoWithoutImagesEndsFailedThroughTheCallback() throws Exception {
        String taskId = sora2Service.createImageToVideoTask("1", "t", "move", new String[]{""}, "portrait",
                false, callbackUrl(), "key-1", "9001", "bob");
        assertThat(shop().queryForObject("SELECT type FROM eb_article WHERE task_id = ?", Integer.class, taskId)).isEqualTo(2);
        assertThat(articleWithTask(taskId)).containsEntry("status_task", 2)
                .containsEntry("remark", "input.image_urls is required");
    }

    @Test
    void proTasksWatermarkStatusAndUpload() throws Exception {
        Article article = new Article();
        article.setTitle("pro");
        article.setStatusTask(2);
        shop().update("INSERT INTO eb_article(title, status_task) VALUES ('pro', 2)");
        article.setId(shop().queryForObject("SELECT MAX(id) FROM eb_article", Integer.class));
        String configured = kieAIConfig.getApiCallbackUrl();
        kieAIConfig.setApiCallbackUrl(callbackUrl());
        try {
            String taskId = sora2Service.createProTextToVideoTask("city at night", "landscape", 10, "high", true, "key-1", article);
            assertThat(shop().queryForObject("SELECT status_task FROM eb_article WHERE id = ?", Integer.class, article.getId()))
                    .isZero();
            assertThat(articleWithTask(taskId)).containsEntry("id", article.getId()).containsEntry("status_task", 1);
        } finally {
            kieAIConfig.setApiCallbackUrl(configured);
        }
        assertThat(sora2Service.createProImageToVideoTask(new String[]{"http://img/1.jpg"}, "portrait", 10, null, null, "key-1"))
                .isNotBlank();

        String watermark = sora2Service.removeWatermark("http://v/w.mp4", null, "key-1");
        TaskStatus status = sora2Service.getTaskStatus(watermark, "key-1");
        assertThat(status.getModel()).isEqualTo("sora-watermark-remover");
        assertThat(status.getState()).isIn("waiting", "generating");
        Thread.sleep(2100);
        status = sora2Service.getTaskStatus(watermark, "key-1");
        assertThat(status.getState()).isEqualTo("success");
        assertThat(status.getResultUrls()).containsExactly("http://127.0.0.1:18090/files/" + watermark + "/result-1.mp4");
        assertThat(JSON.parseObject(status.getParam()).getJSONObject("input").getString("video_url")).isEqualTo("http://v/w.mp4");

        Map<String, Object> upload = sora2Service.uploadFile("http://img/cat.jpg", "images/upload", "c.jpg", "key-1");
        assertThat(upload).containsEntry("success", true)
                .containsEntry("downloadUrl", "http://127.0.0.1:18090/files/images/upload/c.jpg")
                .containsEntry("fileUrl", "http://127.0.0.1:18090/images/upload/c.jpg");
        assertThat(sora2Service.uploadFile("", "images/upload", "c.jpg", "key-1")).containsEntry("success", false);
    }

    @Test
    void pushesReachTheGateway() {
        JSONObject lark = JSON.parseObject(sora2Service.pushTextToLarkBot("http://hook/1", "hello"));
        assertThat(lark.getJSONObject("data").getString("path")).isEqualTo("/larkbot/push/text-at-all");
        assertThat(lark.getJSONObject("data").getJSONObject("received").getString("content")).isEqualTo("hello");
        JSONObject wx = JSON.parseObject(sora2Service.pushMarkdownToWxBot("http://hook/2", "# hi"));
        assertThat(wx.getJSONObject("data").getString("path")).isEqualTo("/wxbot/push/markdown");
        JSONObject text = JSON.parseObject(sora2Service.sendTextToPersonalWechat("hi there", "g-1", "wxid_a"));
        assertThat(text.getJSONObject("data").getJSONObject("received")).containsEntry("toUsername", "wxid_a");
        JSONObject mini = JSON.parseObject(sora2Service.sendMiniProgramToPersonalWechat("aes", "icon", "wx1", "app", "f1",
                "md5", 12, "g-1", "pages/index", "标题", "wxid_b", "gh_1@app"));
        assertThat(mini.getJSONObject("data").getString("path")).isEqualTo("/wxbot/saas/advanced/send-mini-app");
        assertThat(mini.getJSONObject("data").getJSONObject("received")).containsEntry("fileSize", 12);
    }

    @Test
    void textToImageTaskLifecycle() {
        Map<String, Object> created = call(HttpMethod.POST, "/api/kieai/image/text-to-image",
                Map.of("input", Map.of("prompt", "a banana in space")));
        String id = (String) ArticleApiTest.data(created).get("id");
        assertThat(ArticleApiTest.data(created)).containsEntry("status", "queuing");
        Map<String, Object> detail = ArticleApiTest.data(call(HttpMethod.GET, "/api/kieai/image/task/" + id + "/detail", null));
        assertThat(detail).containsEntry("modelType", "NANO_BANANA").containsEntry("status", "QUEUING");

        Map<String, Object> done = ArticleApiTest.data(call(HttpMethod.GET, "/api/kieai/image/task/" + id + "/wait?maxWaitSeconds=10", null));
        assertThat(done).containsEntry("status", "success");
        assertThat(ArticleApiTest.data(call(HttpMethod.GET, "/api/kieai/image/task/" + id, null))).containsEntry("status", "success");
        assertThat(shop().queryForMap("SELECT status, output_result FROM nano_banana_task WHERE task_id = ?", id))
                .containsEntry("status", "SUCCESS")
                .containsEntry("output_result", "[\"http://127.0.0.1:18090/files/" + id + "/output-1.png\"]");

        // 重试保留原提示词
        String retried = (String) ArticleApiTest.data(call(HttpMethod.POST, "/api/kieai/image/task/" + id + "/retry", null)).get("id");
        assertThat(JSON.parseObject(nanoBananaService.getTaskById(retried).getInputParams()).getString("prompt"))
                .isEqualTo("a banana in space");
        assertThat(call(HttpMethod.POST, "/api/kieai/image/task/" + retried + "/cancel", null)).containsEntry("data", "任务取消成功");
        assertThat(nanoBananaService.getTaskById(retried).getStatus().name()).isEqualTo("FAIL");
        assertThat(call(HttpMethod.POST, "/api/kieai/image/task/no-such/cancel", null)).containsEntry("code", 400);

        assertThat(call(HttpMethod.POST, "/api/kieai/image/callback/" + retried,
                Map.of("status", "fail", "error", "nsfw"))).containsEntry("code", 200);
        assertThat(nanoBananaService.getTaskById(retried).getErrorMessage()).isEqualTo("nsfw");
        List<Map<String, Object>> tasks = (List<Map<String, Object>>) call(HttpMethod.GET, "/api/kieai/image/tasks?page=1&size=2", null).get("data");
        assertThat(tasks).extracting(t -> t.get("taskId")).containsExactly(retried, id);
        assertThat(rest.getForEntity("/api/kieai/image/task/no-such/detail", Map.class).getStatusCodeValue()).isEqualTo(404);
    }

    @Test
    void textToImageFailures() {
        String id = (String) ArticleApiTest.data(call(HttpMethod.POST, "/api/kieai/image/text-to-image",
                Map.of("input", Map.of("prompt", "")))).get("id");
        Map<String, Object> failed = ArticleApiTest.data(call(HttpMethod.GET, "/api/kieai/image/task/" + id + "/wait?maxWaitSeconds=10", null));
        assertThat(failed).containsEntry("status", "fail").containsEntry("error", "input.prompt is required");
        assertThat(nanoBananaService.getTaskById(id).getErrorMessage()).isEqualTo("input.prompt is required");
        assertThat(call(HttpMethod.GET, "/api/kieai/image/task/no-such", null)).containsEntry("code", 400);

        String token = kieAIConfig.getApiToken();
        kieAIConfig.setApiToken(null);
        try {
            assertThat(call(HttpMethod.POST, "/api/kieai/image/text-to-image", Map.of("input", Map.of("prompt", "x"))))
                    .containsEntry("code", 400).containsEntry("message", "创建任务失败: API Token未配置");
        } finally {
            kieAIConfig.setApiToken(token);
        }
    }

    @Test
    void imageEditUploadsCreatesTheTaskAndRecordsTheArticle() {
        Map<String, Object> input = Map.of("prompt", "make it blue", "image_urls", List.of("http://img/src.jpg"));
        Map<String, Object> result = call(HttpMethod.POST, "/api/kieai/image/image-edit",
                Map.of("title", "蓝色", "tenant_id", "750", "uid", "9001", "nickname", "amy", "api_key", "key-1",
                        "callBackUrl", callbackUrl(), "input", input));
        Map<String, Object> article = shop().queryForMap("SELECT * FROM eb_article WHERE id = ?", Integer.valueOf((String) result.get("data")));
        assertThat(article).containsEntry("type", 1).containsEntry("status_task", 0).containsEntry("title", "蓝色")
                .containsEntry("cid", "750").containsEntry("prompt", "make it blue").containsEntry("author", "amy");
        assertThat((String) article.get("image_input")).startsWith("http://127.0.0.1:18090/files/images/upload/").endsWith(".jpg");
        assertThat((String) article.get("task_id")).hasSize(32);

        assertThat(call(HttpMethod.POST, "/api/kieai/image/image-edit", Map.of("input", Map.of("prompt", ""))))
                .containsEntry("code", 400).containsEntry("message", "prompt参数不能为空");
        assertThat(call(HttpMethod.POST, "/api/kieai/image/image-edit", Map.of("input", Map.of("prompt", "p"))))
                .containsEntry("code", 400).containsEntry("message", "image_urls参数不能为空");
    }

    @Test
    void serviceTextToImageAndCleanExpiredTasks() {
        shop().update("INSERT INTO nano_banana_task(task_id, status, created_at) VALUES (?, 'SUCCESS', NOW() - INTERVAL 10 DAY)",
                unique("old"));
        TextToImageInput input = new TextToImageInput();
        input.setPrompt("a cat");
        CreateTaskResponse created = nanoBananaService.createTextToImageTask(input, "http://127.0.0.1:" + port + "/api/kieai/image/callback/x");
        assertThat(nanoBananaService.getTaskById(created.getId()).getCallbackUrl()).endsWith("/callback/x");

        assertThat(nanoBananaService.cleanExpiredTasks(5)).isGreaterThanOrEqualTo(1);
        assertThat(shop().queryForObject("SELECT COUNT(*) FROM nano_banana_task WHERE created_at < NOW() - INTERVAL 5 DAY", Integer.class)).isZero();
        assertThat(nanoBananaService.getTaskById(created.getId())).isNotNull();
    }
}
