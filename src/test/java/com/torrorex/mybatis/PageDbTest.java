/*
 * Checks that a page serializes with exactly total, size and current, in that order, as both JSON
 * and YAML.
 */
package com.torrorex.mybatis;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.torrorex.YvanUtil;

import org.junit.jupiter.api.Test;

class PageDbTest {

    @Test
    void writtenAsTotalSizeCurrent() throws Exception {
        PageDb page = new PageDb(2, 10);
        page.setTotal(35);
        assertEquals("{\"total\":35,\"size\":10,\"current\":2}", YvanUtil.objectMapper.writeValueAsString(page));
        assertEquals("---\ntotal: 35\nsize: 10\ncurrent: 2\n", YvanUtil.objectYamlMapper.writeValueAsString(page));
    }
}
