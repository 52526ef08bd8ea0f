/*
 * Drives the speech recognition endpoints over HTTP: task creation, status polling, one-shot
 * sentence recognition, health checks and error replies. The task tests poll once, sleep just over
 * two seconds, then expect the task finished. wav() builds in-memory audio of known length so
 * duration reporting can be checked. The errors test clears the SecretKey on the shared config
 * bean and restores it in finally.
 */
package com.garrilio.api;

import static org.assertj.core.api.Assertions.assertThat;

import com.garrilio.api.config.TencentAsrConfig;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.Base64;
import java.util.Map;

import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.http.HttpMethod;

/**
 * J17 腾讯云语音识别，经 tencentcloud-sdk-java-asr 与替身服务
 */
class TencentAsrTest extends ApiTestBase {

    /**
     * Shared config bean; changing it affects every request until it is restored.
     */
    @Autowired
    private TencentAsrConfig asrConfig;

    /** 16kHz 单声道 16bit 的静音 WAV，时长 seconds 秒 */
    private static String wav(double seconds) {
        // 16000 samples/s × 2 bytes gives 32000 bytes per second of mono 16-bit PCM; 1.5 s gives
        // 48000 data bytes.
        int dataSize = (int) (seconds * 32000);
        // A 44-byte header plus data, little-endian as WAV requires; 1.5 s gives 48044 bytes, the
        // dataLen sent below.
        ByteBuffer buf = ByteBuffer.allocate(44 + dataSize).order(ByteOrder.LITTLE_ENDIAN);
        // Standard PCM header: RIFF size 36 + data size, a 16-byte fmt chunk, format 1, one
        // channel, 16000 Hz, byte rate 32000, block align 2, 16 bits. The data bytes stay zero, so
        // the clip is silent.
        buf.put("RIFF".getBytes()).putInt(36 + dataSize).put("WAVEfmt ".getBytes()).putInt(16)
                .putShort((short) 1).putShort((short) 1).putInt(16000).putInt(32000).putShort((short) 2).putShort((short) 16)
                .put("data".getBytes()).putInt(dataSize);
        return Base64.getEncoder().encodeToString(buf.array());
    }

    @Test
    void createTaskThenQueryItsResult() throws InterruptedException {
        Map<String, Object> created = call(HttpMethod.POST, "/api/tencent/asr/create-task",
                Map.of("url", "https://audio.example/meal-note.wav"));
        String taskId = (String) ArticleApiTest.data(created).get("taskId");
        // A new task reports status 0 and error code 0.
        assertThat(ArticleApiTest.data(created)).containsEntry("status", 0).containsEntry("errorCode", 0);

        Map<String, Object> waiting = ArticleApiTest.data(call(HttpMethod.GET, "/api/tencent/asr/query-status/" + taskId, null));
        // The first poll may see queued (0) or running (1); after the 2.1 s sleep the task must be
        // done (2).
        assertThat(waiting.get("status")).isIn(0, 1);
        Thread.sleep(2100);
        Map<String, Object> done = ArticleApiTest.data(call(HttpMethod.GET, "/api/tencent/asr/query-status/" + taskId, null));
        assertThat(done).containsEntry("status", 2).containsEntry("statusStr", "识别成功");
        // The result text is expected to mention the file name taken from the URL.
        assertThat((String) done.get("result")).contains("meal-note.wav");
    }

    @Test
    void base64WavIsMeasuredFromItsHeader() throws InterruptedException {
        Map<String, Object> request = Map.of("url", "clip.wav", "sourceType", 1, "data", wav(1.5), "dataLen", 48044);
        String taskId = (String) ArticleApiTest.data(call(HttpMethod.POST, "/api/tencent/asr/create-task", request)).get("taskId");
        Thread.sleep(2100);
        // The status query reports duration as 1.5, while the sentence endpoint reports 1500.0 for
        // the same request.
        assertThat(ArticleApiTest.data(call(HttpMethod.GET, "/api/tencent/asr/query-status/" + taskId, null)))
                .containsEntry("audioDuration", 1.5);

        Map<String, Object> sentence = ArticleApiTest.data(call(HttpMethod.POST, "/api/tencent/asr/sentence-recognition", request));
        assertThat(sentence).containsEntry("status", 2).containsEntry("audioDuration", 1500.0);
        assertThat((String) sentence.get("result")).contains("base64 音频");

        // 语音格式：按URL路径后缀（忽略查询串）推断，或由 voiceFormat 指定
        Map<String, Object> mp3Url = call(HttpMethod.POST, "/api/tencent/asr/sentence-recognition",
                Map.of("url", "https://audio.example/note.mp3?sign=abc"));
        assertThat((String) ArticleApiTest.data(mp3Url).get("result")).contains("note.mp3");
        // Ten bytes, matching dataLen 10; the format comes from voiceFormat, since the url 'clip'
        // has no suffix.
        String mp3 = Base64.getEncoder().encodeToString("ID3\3\0\0\0\0\0\0".getBytes());
        Map<String, Object> mp3Data = call(HttpMethod.POST, "/api/tencent/asr/sentence-recognition",
                Map.of("url", "clip", "sourceType", 1, "data", mp3, "dataLen", 10, "voiceFormat", "mp3"));
        assertThat(ArticleApiTest.data(mp3Data)).containsEntry("status", 2);
    }

    @Test
    void healthAndConfigCheck() {
        assertThat(call(HttpMethod.GET, "/api/tencent/asr/health", null)).containsEntry("code", 200);
        assertThat(call(HttpMethod.GET, "/api/tencent/asr/config-check", null)).containsEntry("code", 200);
    }

    @Test
    void errors() {
        // Both url and data empty gives HTTP 400 rather than a JSON error code.
        assertThat(rest.postForEntity("/api/tencent/asr/create-task", Map.of("url", "", "data", ""), String.class)
                .getStatusCodeValue()).isEqualTo(400);
        Map<String, Object> unknown = call(HttpMethod.GET, "/api/tencent/asr/query-status/99999999", null);
        // An unknown task id comes back as code -1, with the id in the message.
        assertThat(unknown).containsEntry("code", -1);
        assertThat((String) unknown.get("message")).contains("task 99999999 does not exist");

        String key = asrConfig.getSecretKey();
        // Cleared on the shared bean; finally restores it so later tests keep a working config.
        asrConfig.setSecretKey(null);
        try {
            assertThat((String) call(HttpMethod.GET, "/api/tencent/asr/config-check", null).get("message"))
                    .contains("SecretKey 未配置");
            assertThat(call(HttpMethod.POST, "/api/tencent/asr/create-task", Map.of("url", "a.wav"))).containsEntry("code", 500);
        } finally {
            asrConfig.setSecretKey(key);
        }
    }
}
