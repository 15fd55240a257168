/*
 * Tests Sql.filter and Sql.sort against a mock request bound to the thread, with models placed in
 * its attributes as the controller does. The expected strings fix quoting and escaping of text,
 * number operators, date and set handling, Oracle forms and sort checks.
 */
package com.torrorex.mybatis;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.springframework.mock.web.MockHttpServletRequest;
import org.springframework.web.context.request.RequestContextHolder;
import org.springframework.web.context.request.ServletRequestAttributes;

class SqlTest {
    private final MockHttpServletRequest request = new MockHttpServletRequest();

    @BeforeEach
    void bindRequest() {
        // Binds the mock request to this thread so Sql can find its attributes.
        RequestContextHolder.setRequestAttributes(new ServletRequestAttributes(request));
    }

    @AfterEach
    void reset() {
        // Unbinding and clearing APPLICATION keep one test's request or oracle context out of the
        // next.
        RequestContextHolder.resetRequestAttributes();
        DataSourceHelper.APPLICATION = null;
    }

    /**
     * Wraps one column model under key name and filters it as SQL field t.name.
     */
    private String filter(Map<String, Object> model) {
        request.setAttribute(Sql.YVANUI_FILTER, Map.of("name", model));
        return Sql.filter("t.name", "name");
    }

    @Test
    void textFilterEscapesValue() {
        // For startsWith the quote is doubled, underscore, percent and backslash get a backslash
        // and a percent is appended; equals only doubles the quote, and an empty value gives no
        // condition.
        assertEquals("t.name like 'a''b\\_c\\%d\\\\%'", filter(Map.of("filterType", "text", "type", "startsWith", "filter", "a'b_c%d\\")));
        assertEquals("t.name like '%x%'", filter(Map.of("filterType", "text", "type", "contains", "filter", "x")));
        assertEquals("t.name = 'a''b_'", filter(Map.of("filterType", "text", "type", "equals", "filter", "a'b_")));
        assertEquals("", filter(Map.of("filterType", "text", "type", "equals", "filter", "")));
    }

    @Test
    void numberFilter() {
        String[][] operators = {{"equals", "="}, {"notEqual", "!="}, {"lessThan", "<"},
                {"lessThanOrEqual", "<="}, {"greaterThan", ">"}, {"greaterThanOrEqual", ">="}};
        for (String[] operator : operators) {
            assertEquals("t.name " + operator[1] + " 7", filter(Map.of("filterType", "number", "type", operator[0], "filter", 7)));
        }
        // filter 9 with filterTo given as the string 3 yields BETWEEN 3 AND 9.
        assertEquals("t.name BETWEEN 3 AND 9", filter(Map.of("filterType", "number", "type", "inRange", "filter", 9, "filterTo", "3")));
    }

    @Test
    void dateAndSetFilter() {
        // Reversed date bounds still put the earlier date first, and the later one is extended to
        // 23:59:59 as a timestamp literal.
        assertEquals("t.name BETWEEN '2024-01-01' AND {ts '2024-03-01 23:59:59'}",
                filter(Map.of("filterType", "date", "type", "inRange", "dateFrom", "2024-03-01", "dateTo", "2024-01-01")));
        // Each set id is quoted with quotes doubled, empty ids are dropped, and a set of only
        // empty ids gives no condition.
        assertEquals("t.name in ('x''y')", filter(Map.of("filterType", "set", "filter", List.of(Map.of("id", "x'y"), Map.of("id", "")))));
        assertEquals("", filter(Map.of("filterType", "set", "filter", List.of(Map.of("id", "")))));
    }

    @Test
    void noFilterGivesEmpty() {
        // No filter model, or one without this column, gives an empty string.
        assertEquals("", Sql.filter("t.name", "name"));
        request.setAttribute(Sql.YVANUI_FILTER, Map.of("other", Map.of("filterType", "text")));
        assertEquals("", Sql.filter("t.name", "name"));
    }

    @Test
    void oracleQuoting() {
        DataSourceHelperTest.useOracle();
        // Under oracle, the like gets an explicit ESCAPE clause and dates become to_date calls
        // with full times.
        assertEquals("t.name like 'a\\_b''\\%'ESCAPE '\\'", filter(Map.of("filterType", "text", "type", "startsWith", "filter", "a_b'\\")));
        assertEquals("t.name BETWEEN to_date('2024-01-01 00:00:00','yyyy-mm-dd HH24:MI:SS') AND to_date('2024-03-01 23:59:59','yyyy-mm-dd HH24:MI:SS')",
                filter(Map.of("filterType", "date", "type", "inRange", "dateFrom", "2024-01-01", "dateTo", "2024-03-01")));
    }

    @Test
    void sortFromModelOrDefault() {
        // Without a sort model the defaults become an order by clause, and no defaults give an
        // empty string.
        assertEquals(" order by id", Sql.sort("id"));
        assertEquals("", Sql.sort());
        request.setAttribute(Sql.YVANUI_SORT, List.of(Map.of("colId", "name", "sort", "desc"), Map.of("colId", "t.id", "sort", "asc")));
        // Entries join with commas in list order; passing false leaves off the order by prefix.
        assertEquals(" order by name desc,t.id asc", Sql.sort("id"));
        assertEquals("name desc,t.id asc", Sql.sort(false, "id"));
    }

    @Test
    void sortRejectsInjection() {
        // A column id containing a semicolon and spaces, or a direction with a quote, yields an
        // empty result instead of the default.
        request.setAttribute(Sql.YVANUI_SORT, List.of(Map.of("colId", "name;drop table t", "sort", "asc")));
        assertEquals("", Sql.sort("id"));
        request.setAttribute(Sql.YVANUI_SORT, List.of(Map.of("colId", "name", "sort", "asc'")));
        assertEquals("", Sql.sort("id"));
    }
}
