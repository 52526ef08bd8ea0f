/*
 * Routes each connection request to the pool whose key the current thread stored with
 * setDataSource. clearDataSource should run once that work ends, because a pooled thread would
 * otherwise carry the old key into later requests.
 */
package com.garrilio.api.config;

import org.springframework.jdbc.datasource.lookup.AbstractRoutingDataSource;

/**
 * 动态路由数据源，按当前线程设置的名称选择数据源，未设置时使用默认数据源 shop_msh
 */
public class DynamicRoutingDataSource extends AbstractRoutingDataSource {

    private static final ThreadLocal<String> CONTEXT = new ThreadLocal<>();

    public static void setDataSource(String name) {
        CONTEXT.set(name);
    }

    public static void clearDataSource() {
        CONTEXT.remove();
    }

    @Override
    protected Object determineCurrentLookupKey() {
        return CONTEXT.get();
    }
}
