/*
 * Starts the Spring Boot application and registers each MyBatis mapper interface found in the
 * com.garrilio.api.mapper package.
 */
package com.garrilio.api;

import org.mybatis.spring.annotation.MapperScan;
import org.springframework.boot.SpringApplication;
import org.springframework.boot.autoconfigure.SpringBootApplication;

/**
 * models-api 启动类
 */
@SpringBootApplication
@MapperScan("com.garrilio.api.mapper")
public class ModelsApiApplication {

    public static void main(String[] args) {
        SpringApplication.run(ModelsApiApplication.class, args);
    }
}
