/*
 * Registers the data source helper and a mapper watcher with Spring. The watcher is built from the
 * bean named "sqlSessionFactory" and the MyBatis-Plus properties. It is started before it is
 * returned, so it is already running once the bean exists.
 */
package com.torrorex.mybatis;

import com.baomidou.mybatisplus.autoconfigure.MybatisPlusProperties;

import java.io.IOException;

import org.apache.ibatis.session.SqlSessionFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.autoconfigure.AutoConfigureAfter;
import org.springframework.context.ApplicationContext;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;
import org.springframework.core.io.support.PathMatchingResourcePatternResolver;
import org.springframework.core.io.support.ResourcePatternResolver;

@Configuration
@AutoConfigureAfter({SqlSessionFactory.class, MybatisPlusProperties.class})
public class MyBatisAfterAutoConfiguration {
    private static final ResourcePatternResolver resourceResolver = new PathMatchingResourcePatternResolver();

    @Autowired
    private MybatisPlusProperties mybatisPlusProperties;

    @Autowired
    private ApplicationContext applicationContext;

    // Making the helper a bean lets Spring call setApplicationContext, which fills the static
    // context that getDbType reads.
    @Bean
    public DataSourceHelper dataSourceHelper() {
        return new DataSourceHelper();
    }

    @Bean
    public MapperWatcher mapperWatcher() throws IOException, InterruptedException {
        // The factory is looked up by name, so this fails if it is registered under another name.
        SqlSessionFactory sqlSessionFactory = (SqlSessionFactory) applicationContext.getBean("sqlSessionFactory");
        MapperWatcher mapperWatcher = new MapperWatcher(sqlSessionFactory, mybatisPlusProperties, true);
        mapperWatcher.watch();
        return mapperWatcher;
    }
}
