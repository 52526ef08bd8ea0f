package com.garrilio.api;

import java.util.Map;

import javax.sql.DataSource;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Qualifier;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.boot.test.web.client.TestRestTemplate;
import org.springframework.core.ParameterizedTypeReference;
import org.springframework.http.HttpEntity;
import org.springframework.http.HttpHeaders;
import org.springframework.http.HttpMethod;
import org.springframework.http.MediaType;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.test.context.TestPropertySource;

/**
 * 测试基类：启动完整应用（随机端口），连接 scripts/services.sh 拉起的 MariaDB、Redis 与替身服务。
 */
@SpringBootTest(webEnvironment = SpringBootTest.WebEnvironment.RANDOM_PORT)
@TestPropertySource(properties = "tencent-asr.secret-key=test-secret-key")
public abstract class ApiTestBase {

    @Autowired
    protected TestRestTemplate rest;

    @Autowired
    @Qualifier("shopMshDataSource")
    private DataSource shopMsh;

    @Autowired
    @Qualifier("jzjgJxzDataSource")
    private DataSource jzjgJxz;

    protected JdbcTemplate shop() {
        return new JdbcTemplate(shopMsh);
    }

    protected JdbcTemplate jzjg() {
        return new JdbcTemplate(jzjgJxz);
    }

    /** 发送请求并把响应体读成 Map */
    protected Map<String, Object> call(HttpMethod method, String url, Object body) {
        return rest.exchange(url, method, new HttpEntity<>(body),
                new ParameterizedTypeReference<Map<String, Object>>() { }).getBody();
    }

    /** JSON 文本请求体 */
    protected static HttpEntity<String> jsonEntity(String json) {
        HttpHeaders headers = new HttpHeaders();
        headers.setContentType(MediaType.APPLICATION_JSON);
        return new HttpEntity<>(json, headers);
    }

    /** 打卡记录（按任务ID）生成的社区帖子 */
    protected Map<String, Object> postForCheckIn(String taskId) {
        return shop().queryForMap("SELECT p.* FROM v2_community_posts p JOIN eb_user_sign s ON p.check_in_record_id = s.id "
                + "WHERE s.task_id = ?", taskId);
    }

    protected static String unique(String prefix) {
        return prefix + System.nanoTime();
    }
}
