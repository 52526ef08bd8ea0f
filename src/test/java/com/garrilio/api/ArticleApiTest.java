package com.garrilio.api;

import static org.assertj.core.api.Assertions.assertThat;

import com.garrilio.api.mapper.ArticleMapper;
import com.garrilio.api.model.Article;

import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.http.HttpMethod;

/**
 * J1 配置、J2-J6 文章接口，以及 @DataSource 数据源切换
 */
class ArticleApiTest extends ApiTestBase {

    @Autowired
    private ArticleMapper articleMapper;

    @Test
    void configShowsWhatApplicationYmlSets() {
        Map<String, Object> data = data(call(HttpMethod.GET, "/api/config/kieai", null));
        assertThat(data).containsEntry("baseUrl", "http://127.0.0.1:18090").containsEntry("apiToken", "***已配置***");
        Map<String, Object> callback = data(call(HttpMethod.GET, "/api/config/kieai/callback-url", null));
        assertThat(callback).containsEntry("status", "已配置");
        assertThat((String) callback.get("apiCallbackUrl")).endsWith("/api/kieai/callback20994");
    }

    @Test
    void listShowsFinishedArticlesNewestFirstAndIsCachedUntilAWrite() {
        shop().update("DELETE FROM eb_article");
        shop().update("REPLACE INTO eb_user(uid, avatar) VALUES (9001, 'http://img/9001.png')");
        for (String body : new String[]{
                "{\"title\":\"a\",\"uid\":\"9001\",\"statusTask\":1}",
                "{\"title\":\"b\",\"uid\":\"9002\",\"statusTask\":0}",
                "{\"title\":\"c\",\"uid\":\"9002\",\"statusTask\":1}"}) {
            create(body);
        }
        Map<String, Object> page = data(call(HttpMethod.GET, "/api/articles?page=1&size=10", null));
        assertThat(page.get("total")).isEqualTo(2);
        List<Map<String, Object>> records = records(page);
        assertThat(records).extracting(r -> r.get("title")).containsExactly("c", "a");
        assertThat(records).extracting(r -> r.get("authorAvatar"))
                .containsExactly("/static/images/placeholder.png", "http://img/9001.png");
        assertThat(records(data(call(HttpMethod.GET, "/api/articles?page=2&size=1", null))))
                .extracting(r -> r.get("title")).containsExactly("a");

        // 第二次读取来自Redis：直接改库不会被看到，直到一次写操作清除缓存
        shop().update("UPDATE eb_article SET title = 'c2' WHERE title = 'c'");
        assertThat(records(data(call(HttpMethod.GET, "/api/articles?page=1&size=10", null))).get(0))
                .containsEntry("title", "c");
        create("{\"title\":\"d\",\"statusTask\":0}");
        assertThat(records(data(call(HttpMethod.GET, "/api/articles?page=1&size=10", null))).get(0))
                .containsEntry("title", "c2");
    }

    @Test
    void detailSearchUpdateStatusAndDelete() {
        String tag = unique("tag");
        create("{\"title\":\"x\",\"uid\":\"u1\",\"type\":2,\"statusTask\":0,\"taskId\":\"" + tag + "\",\"tags\":\"a," + tag + "\"}");
        List<Map<String, Object>> found = records(data(call(HttpMethod.GET,
                "/api/articles/search?statusTask=0&uid=u1&type=2&tags=" + tag, null)));
        assertThat(found).hasSize(1);
        Integer id = (Integer) found.get(0).get("id");
        assertThat(records(data(call(HttpMethod.GET, "/api/articles/search?statusTask=1&tags=" + tag, null)))).isEmpty();

        assertThat(data(call(HttpMethod.GET, "/api/articles/" + id, null))).containsEntry("title", "x");
        assertThat(call(HttpMethod.GET, "/api/articles/0", null)).containsEntry("message", "文章不存在");

        assertThat(call(HttpMethod.PUT, "/api/articles/" + id, Map.of("title", "y"))).containsEntry("code", 200);
        assertThat(call(HttpMethod.PUT, "/api/articles/task/" + tag + "/status?statusTask=1", null)).containsEntry("code", 200);
        Map<String, Object> updated = data(call(HttpMethod.GET, "/api/articles/" + id, null));
        assertThat(updated).containsEntry("title", "y").containsEntry("statusTask", 1);
        assertThat(call(HttpMethod.PUT, "/api/articles/task/no-such-task/status?statusTask=1", null))
                .containsEntry("message", "未找到对应任务ID的文章");

        assertThat(call(HttpMethod.DELETE, "/api/articles/" + id, null)).containsEntry("code", 200);
        assertThat(call(HttpMethod.DELETE, "/api/articles/" + id, null)).containsEntry("message", "文章不存在");
    }

    @Test
    void annotatedMapperMethodReadsTheOtherDatabase() {
        String taskId = unique("jz");
        jzjg().update("INSERT INTO eb_article(title, task_id) VALUES ('only-in-jzjg', ?)", taskId);
        List<Article> fromJzjg = articleMapper.selectByTaskIdFromJzjgJxz(taskId);
        assertThat(fromJzjg).extracting(Article::getTitle).containsExactly("only-in-jzjg");
        assertThat(articleMapper.selectByTaskId(taskId)).isEmpty();
    }

    private void create(String json) {
        assertThat(rest.postForObject("/api/articles", jsonEntity(json), Map.class))
                .containsEntry("code", 200);
    }

    @SuppressWarnings("unchecked")
    static Map<String, Object> data(Map<String, Object> result) {
        return (Map<String, Object>) result.get("data");
    }

    @SuppressWarnings("unchecked")
    static List<Map<String, Object>> records(Map<String, Object> page) {
        return (List<Map<String, Object>>) page.get("records");
    }
}
