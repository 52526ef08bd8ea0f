/*
 * Wraps its own RedisTemplate with string keys and the template's default JDK serializer for
 * values, so get returns objects of the stored type and every value must implement Serializable.
 */
package com.garrilio.api.util;

import java.util.concurrent.TimeUnit;

import org.springframework.data.redis.connection.RedisConnectionFactory;
import org.springframework.data.redis.core.RedisTemplate;
import org.springframework.data.redis.serializer.RedisSerializer;
import org.springframework.stereotype.Component;

/**
 * Redis工具类：字符串键，值按Java序列化保存，取回时仍为原类型
 */
@Component
public class RedisUtil {

    private final RedisTemplate<String, Object> redisTemplate = new RedisTemplate<>();

    public RedisUtil(RedisConnectionFactory connectionFactory) {
        redisTemplate.setConnectionFactory(connectionFactory);
        redisTemplate.setKeySerializer(RedisSerializer.string());
        // The template is built outside the Spring container, so this call has to run after the
        // serializers are set, or the template would not be initialized.
        redisTemplate.afterPropertiesSet();
    }

    public Object get(String key) {
        return redisTemplate.opsForValue().get(key);
    }

    /**
     * 写入缓存
     * @param key 键
     * @param value 值（需可序列化）
     * @param seconds 过期时间（秒）
     */
    public void set(String key, Object value, long seconds) {
        // Each write replaces any earlier value and resets the expiry to the given number of
        // seconds.
        redisTemplate.opsForValue().set(key, value, seconds, TimeUnit.SECONDS);
    }

    public void del(String key) {
        redisTemplate.delete(key);
    }
}
