/*
 * Writes a PageDb as a small object holding only total, size and current, each passed through
 * Conv.asInteger, and leaves out the records. The shared MODEL module carries this serializer and
 * is registered by PageDb when that class loads.
 */
package com.torrorex.mybatis;

import com.fasterxml.jackson.core.JsonGenerator;
import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.JsonSerializer;
import com.fasterxml.jackson.databind.SerializerProvider;
import com.fasterxml.jackson.databind.module.SimpleModule;
import com.google.common.collect.Maps;
import com.torrorex.Conv;

import java.io.IOException;
import java.util.Map;

public class PageDbSerializer extends JsonSerializer<PageDb> {

    public static final SimpleModule MODEL = new SimpleModule();

    static {
        MODEL.addSerializer(PageDb.class, new PageDbSerializer());
    }

    @Override
    public void serialize(PageDb pagination, JsonGenerator gen, SerializerProvider serializers) throws IOException, JsonProcessingException {
        // A linked map keeps the output keys in the order total, size, current.
        Map<String, Object> map = Maps.newLinkedHashMap();
        map.put("total", Conv.asInteger(pagination.getTotal()));
        map.put("size", Conv.asInteger(pagination.getSize()));
        map.put("current", Conv.asInteger(pagination.getCurrent()));
        gen.writeObject(map);
    }
}
