/*
 * Holds one shared Jackson mapper, with Java time types and the caller-type module registered, and
 * three static helpers around it. A null input gives null without touching the mapper, and any
 * read or write failure is logged at warn with its message only.
 */
package com.veldevel.odc.common.json;

import com.fasterxml.jackson.core.type.TypeReference;
import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.SerializationFeature;
import com.fasterxml.jackson.datatype.jsr310.JavaTimeModule;
import com.veldevel.odc.service.iam.model.PublicAlibabaCloudCallerTypeModule;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * JSON through Jackson. A value that cannot be read or written gives null, so callers treat
 * unreadable JSON as absent.
 */
public class JsonUtils {

    private static final Logger log = LoggerFactory.getLogger(JsonUtils.class);
    /**
     * Unknown properties are skipped on read, so JSON with extra fields still maps. Dates are
     * written as ISO text rather than numeric timestamps.
     */
    private static final ObjectMapper MAPPER = new ObjectMapper().registerModule(new JavaTimeModule())
            .registerModule(new PublicAlibabaCloudCallerTypeModule())
            .configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false)
            .configure(SerializationFeature.WRITE_DATES_AS_TIMESTAMPS, false);

    public static String toJson(Object obj) {
        try {
            return obj == null ? null : MAPPER.writeValueAsString(obj);
        } catch (Exception e) {
            log.warn("failed to write json, reason={}", e.getMessage());
            return null;
        }
    }

    public static <T> T fromJson(String json, Class<T> clazz) {
        try {
            return json == null ? null : MAPPER.readValue(json, clazz);
        } catch (Exception e) {
            log.warn("failed to read json, reason={}", e.getMessage());
            return null;
        }
    }

    /**
     * The type reference keeps generic arguments: new TypeReference<List<Pair<String, Long>>>() {}
     * reads typed pairs, where the Class form given List.class would yield plain maps.
     */
    public static <T> T fromJson(String json, TypeReference<T> typeReference) {
        try {
            return json == null ? null : MAPPER.readValue(json, typeReference);
        } catch (Exception e) {
            log.warn("failed to read json, reason={}", e.getMessage());
            return null;
        }
    }
}
