/*
 * Converts loose values: null gives 0 or an empty string, numbers truncate to int, anything else
 * is trimmed and parsed.
 */
package com.torrorex;

public class Conv {

    public static Integer asInteger(Object value) {
        if (value == null) return 0;
        if (value instanceof Number) return ((Number) value).intValue();
        return Integer.parseInt(value.toString().trim());
    }

    public static String NS(Object value) {
        return value == null ? "" : value.toString();
    }
}
