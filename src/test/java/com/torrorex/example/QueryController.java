/*
 * Serves POST /query: it puts the filter and sort models on the servlet request, runs the paged
 * mapper query, and returns page, rows and database type as JSON.
 */
package com.torrorex.example;

import com.google.common.collect.Maps;
import com.torrorex.Conv;
import com.torrorex.YvanUtil;
import com.torrorex.mybatis.DataSourceHelper;
import com.torrorex.mybatis.PageDb;
import com.torrorex.mybatis.Sql;

import java.io.IOException;
import java.util.List;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.http.MediaType;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RestController;

@RestController
public class QueryController {

    @Autowired
    private ItemMapper itemMapper;

    @PostMapping(value = "/query", produces = MediaType.APPLICATION_JSON_VALUE)
    public String query(@RequestBody Map<String, Object> body, HttpServletRequest request) throws IOException {
        // These must be set before the mapper call, because Sql.filter and Sql.sort read them from
        // the current request.
        request.setAttribute(Sql.YVANUI_FILTER, body.get("filterModel"));
        request.setAttribute(Sql.YVANUI_SORT, body.get("sortModel"));
        // A missing current or size becomes 0 through Conv.asInteger.
        PageDb page = new PageDb(Conv.asInteger(body.get("current")), Conv.asInteger(body.get("size")));
        List<Map<String, Object>> rows = itemMapper.query(page);
        // A linked map keeps the JSON keys in insertion order: page, rows, dbType.
        Map<String, Object> result = Maps.newLinkedHashMap();
        result.put("page", page);
        result.put("rows", rows);
        result.put("dbType", DataSourceHelper.getDbType());
        return YvanUtil.objectMapper.writeValueAsString(result);
    }
}
