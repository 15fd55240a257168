/*
 * Checks that DataSourceHelper reports mysql with no application context, and oracle once a
 * routing data source with an oracle Druid pool is registered.
 */
package com.torrorex.mybatis;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.alibaba.druid.pool.DruidDataSource;
import com.baomidou.dynamic.datasource.DynamicRoutingDataSource;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.springframework.context.support.StaticApplicationContext;

class DataSourceHelperTest {

    /**
     * Registers a routing source whose master pool is oracle as the dataSource bean and hands the
     * context to DataSourceHelper; SqlTest reuses this.
     */
    static void useOracle() {
        DruidDataSource druid = new DruidDataSource();
        druid.setDbType("oracle");
        DynamicRoutingDataSource routing = new DynamicRoutingDataSource();
        routing.addDataSource("master", druid);
        StaticApplicationContext context = new StaticApplicationContext();
        context.getBeanFactory().registerSingleton("dataSource", routing);
        context.refresh();
        new DataSourceHelper().setApplicationContext(context);
    }

    @AfterEach
    void reset() {
        // APPLICATION is static, so it is cleared after each test to stop the oracle setup from
        // reaching others.
        DataSourceHelper.APPLICATION = null;
    }

    @Test
    void dbTypeOfCurrentDataSourceOrMysql() {
        assertEquals("mysql", DataSourceHelper.getDbType());
        useOracle();
        assertEquals("oracle", DataSourceHelper.getDbType());
    }
}
