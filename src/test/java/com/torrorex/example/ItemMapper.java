/*
 * Maps one paged query to rows returned as column-name maps.
 */
package com.torrorex.example;

import com.torrorex.mybatis.PageDb;

import java.util.List;
import java.util.Map;

public interface ItemMapper {
    List<Map<String, Object>> query(PageDb page);
}
