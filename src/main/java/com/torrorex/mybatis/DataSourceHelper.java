/*
 * Captures the Spring application context in a static field when the container injects it, so that
 * static code can later look up the routing data source and ask the currently selected Druid pool
 * for its database type.
 */
package com.torrorex.mybatis;

import com.alibaba.druid.pool.DruidDataSource;
import com.baomidou.dynamic.datasource.DynamicRoutingDataSource;

import org.springframework.beans.BeansException;
import org.springframework.context.ApplicationContext;
import org.springframework.context.ApplicationContextAware;

/**
 * @Description : 数据源处理
 */
public class DataSourceHelper implements ApplicationContextAware {
    public static ApplicationContext APPLICATION;

    @Override
    public void setApplicationContext(ApplicationContext applicationContext) throws BeansException {
        APPLICATION = applicationContext;
    }

    /**
     * Any failure falls back to "mysql", including a context that was never set or a selected pool
     * that cannot be unwrapped to Druid.
     */
    public static String getDbType() {
        try {
            DynamicRoutingDataSource ds = APPLICATION.getBean(DynamicRoutingDataSource.class);
            DruidDataSource dds = ds.determineDataSource().unwrap(DruidDataSource.class);
            return dds.getDbType();
        } catch (Exception e) {
            //无法取得数据源类型时默认 mysql
            return "mysql";
        }

    }
}
