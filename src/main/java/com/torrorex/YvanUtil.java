/*
 * Holds two shared Jackson mappers, one for JSON and one that writes YAML through the YAML
 * factory.
 */
package com.torrorex;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.dataformat.yaml.YAMLFactory;

public class YvanUtil {
    public static final ObjectMapper objectMapper = new ObjectMapper();
    public static final ObjectMapper objectYamlMapper = new ObjectMapper(new YAMLFactory());
}
