/*
 * Boots the example Spring Boot application, scanning this package for MyBatis mapper interfaces
 * and adding a MyBatis-Plus interceptor.
 */
package com.torrorex.example;

import com.baomidou.mybatisplus.extension.plugins.MybatisPlusInterceptor;
import com.baomidou.mybatisplus.extension.plugins.inner.PaginationInnerInterceptor;

import org.mybatis.spring.annotation.MapperScan;
import org.springframework.boot.SpringApplication;
import org.springframework.boot.autoconfigure.SpringBootApplication;
import org.springframework.context.annotation.Bean;

/**
 * @Description : 示例应用, 在 H2 内存库上演示 Sql.filter / Sql.sort / PageDb
 */
@SpringBootApplication
@MapperScan("com.torrorex.example")
public class ExampleApplication {

    @Bean
    public MybatisPlusInterceptor mybatisPlusInterceptor() {
        // Without the pagination inner interceptor in this chain, mapper calls given a page are
        // neither limited nor counted, and the page total in the reply would not be filled.
        MybatisPlusInterceptor interceptor = new MybatisPlusInterceptor();
        interceptor.addInnerInterceptor(new PaginationInnerInterceptor());
        return interceptor;
    }

    public static void main(String[] args) {
        SpringApplication.run(ExampleApplication.class, args);
    }
}
