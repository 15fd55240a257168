/*
 * Runs the example app under Spring Boot with MockMvc and drives /query. One test posts filter,
 * sort and page models and checks rows, page info and database type; the other edits the mapper
 * XML on disk, polls until the reloaded query shows up, then restores the file and waits until it
 * is gone.
 */
package com.torrorex.example;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.post;

import com.fasterxml.jackson.databind.JsonNode;
import com.torrorex.YvanUtil;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.autoconfigure.web.servlet.AutoConfigureMockMvc;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.core.io.ClassPathResource;
import org.springframework.http.MediaType;
import org.springframework.test.web.servlet.MockMvc;

@SpringBootTest
@AutoConfigureMockMvc
class ExampleApplicationTest {

    @Autowired
    private MockMvc mvc;

    /**
     * Posts the body as JSON and returns the raw response text whatever the status.
     */
    private String query(String body) throws Exception {
        return mvc.perform(post("/query").contentType(MediaType.APPLICATION_JSON).content(body))
                .andReturn().getResponse().getContentAsString();
    }

    @Test
    void queryFiltersSortsAndPages() throws Exception {
        // Name starting with a, amount above 20 and id in 2, 3, 5, 6 leave three rows; sorted by
        // amount descending, page 1 of size 2 returns the first two.
        JsonNode result = YvanUtil.objectMapper.readTree(query("""
                {"filterModel": {"name": {"filterType": "text", "type": "startsWith", "filter": "a"},
                                 "amount": {"filterType": "number", "type": "greaterThan", "filter": 20},
                                 "id": {"filterType": "set", "filter": [{"id": 2}, {"id": 3}, {"id": 5}, {"id": 6}]}},
                 "sortModel": [{"colId": "amount", "sort": "desc"}], "current": 1, "size": 2}"""));
        assertEquals(List.of("almond", "avocado"), result.get("rows").findValuesAsText("name"));
        assertEquals("{\"total\":3,\"size\":2,\"current\":1}", result.get("page").toString());
        assertEquals("h2", result.get("dbType").asText());
    }

    /**
     * Polls at most 50 times at 100 ms, about five seconds, for the marker to appear or vanish; a
     * failed request counts as a miss.
     */
    private boolean reloaded(boolean expected) throws InterruptedException {
        for (int i = 0; i < 50; i++) {
            try {
                if (query("{\"current\": 1, \"size\": 1}").contains("reloaded") == expected) return true;
            } catch (Exception e) {
                //重新加载的瞬间可能失败, 继续等待
            }
            Thread.sleep(100);
        }
        return false;
    }

    @Test
    void changedMapperXmlIsReloaded() throws Exception {
        // getFile only works because the test resources are plain files, which is also the only
        // case the watcher registers.
        Path xml = new ClassPathResource("mapper/ItemMapper.xml").getFile().toPath();
        String original = Files.readString(xml);
        try {
            // Adds a constant column to the select, so every row of the reloaded query carries the
            // text reloaded.
            Files.writeString(xml, original.replace("select id,", "select 'reloaded' as mark, id,"));
            assertTrue(reloaded(true));
        } finally {
            // Restores the file even if the first wait fails, then waits again so later tests see
            // the original query.
            Files.writeString(xml, original);
            assertTrue(reloaded(false));
        }
    }
}
