/*
 * Reads nested maps by key path; each key descends one level, and a missing key or non-map level
 * gives null.
 */
package com.torrorex.platform;

import com.torrorex.Conv;

import java.util.Map;

/**
 * @Description : 按路径读取嵌套 Map
 */
public class JsonWapper {
    private final Map<String, Object> inner;

    public JsonWapper(Map<String, Object> inner) {
        this.inner = inner;
    }

    public Object get(String... path) {
        Object value = inner;
        for (String key : path) {
            if (!(value instanceof Map)) return null;
            value = ((Map<?, ?>) value).get(key);
        }
        return value;
    }

    /**
     * A key that is present but maps to null counts as absent.
     */
    public boolean contains(String... path) {
        return get(path) != null;
    }

    public String asStr(String... path) {
        Object value = get(path);
        return value == null ? null : value.toString();
    }

    /**
     * A missing path yields 0, since Conv.asInteger turns null into 0.
     */
    public int asInt(String... path) {
        return Conv.asInteger(get(path));
    }
}
