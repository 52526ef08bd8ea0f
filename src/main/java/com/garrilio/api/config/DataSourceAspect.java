/*
 * Routes methods annotated with DataSource to the named data source. The around advice stores the
 * annotation's name in DynamicRoutingDataSource before the call and clears it afterwards.
 */
package com.garrilio.api.config;

import org.aspectj.lang.ProceedingJoinPoint;
import org.aspectj.lang.annotation.Around;
import org.aspectj.lang.annotation.Aspect;
import org.aspectj.lang.annotation.Pointcut;
import org.springframework.stereotype.Component;

/**
 * 数据源切换切面
 */
@Aspect
@Component
public class DataSourceAspect {

    @Pointcut("@annotation(com.garrilio.api.config.DataSource)")
    public void dataSourcePointCut() {
    }

    @Around("dataSourcePointCut() && @annotation(dataSource)")
    public Object around(ProceedingJoinPoint point, DataSource dataSource) throws Throwable {
        // 设置数据源
        DynamicRoutingDataSource.setDataSource(dataSource.name());
        try {
            return point.proceed();
        } finally {
            // Clearing in finally resets the selection even when the method throws.
            DynamicRoutingDataSource.clearDataSource();
        }
    }
}
