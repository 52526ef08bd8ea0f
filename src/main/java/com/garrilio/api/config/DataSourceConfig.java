/*
 * Builds two JDBC data sources, each bound from its own spring.datasource.* property block, and
 * wraps them in a routing data source that becomes the primary DataSource bean. Each query uses
 * the pool whose key the current thread set on DynamicRoutingDataSource, and with no key set it
 * uses shop_msh.
 */
package com.garrilio.api.config;

import java.util.HashMap;
import java.util.Map;

import org.springframework.beans.factory.annotation.Qualifier;
import org.springframework.boot.context.properties.ConfigurationProperties;
import org.springframework.boot.jdbc.DataSourceBuilder;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;
import org.springframework.context.annotation.Primary;

/**
 * 数据源配置：shop_msh（默认）与 jzjg_jxz 两个库，由 DynamicRoutingDataSource 路由
 */
@Configuration
public class DataSourceConfig {

    @Bean
    @ConfigurationProperties("spring.datasource.shop-msh")
    public javax.sql.DataSource shopMshDataSource() {
        return DataSourceBuilder.create().build();
    }

    @Bean
    @ConfigurationProperties("spring.datasource.jzjg-jxz")
    public javax.sql.DataSource jzjgJxzDataSource() {
        return DataSourceBuilder.create().build();
    }

    @Bean
    @Primary
    public DynamicRoutingDataSource dataSource(@Qualifier("shopMshDataSource") javax.sql.DataSource shopMsh,
                                               @Qualifier("jzjgJxzDataSource") javax.sql.DataSource jzjgJxz) {
        Map<Object, Object> targets = new HashMap<>();
        // These keys must match the strings passed to DynamicRoutingDataSource.setDataSource; for
        // example, setDataSource("jzjg_jxz") sends the thread's queries to the second pool.
        targets.put("shop_msh", shopMsh);
        targets.put("jzjg_jxz", jzjgJxz);
        DynamicRoutingDataSource routing = new DynamicRoutingDataSource();
        routing.setTargetDataSources(targets);
        // The default target serves threads that never set a name, so code that never calls
        // setDataSource reads and writes shop_msh.
        routing.setDefaultTargetDataSource(shopMsh);
        return routing;
    }
}
