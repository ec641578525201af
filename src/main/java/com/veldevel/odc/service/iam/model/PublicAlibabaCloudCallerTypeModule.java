/*
 * Jackson module that pairs one serializer and one deserializer for
 * `PublicAlibabaCloudCallerType`. Both sides use the same caller type string, so a written value
 * reads back to the same constant. As a Spring `@Component` it is a bean that an `ObjectMapper`
 * can register.
 */
package com.veldevel.odc.service.iam.model;

import com.fasterxml.jackson.core.JsonGenerator;
import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.databind.DeserializationContext;
import com.fasterxml.jackson.databind.JsonDeserializer;
import com.fasterxml.jackson.databind.JsonSerializer;
import com.fasterxml.jackson.databind.SerializerProvider;
import com.fasterxml.jackson.databind.module.SimpleModule;

import java.io.IOException;

import org.springframework.stereotype.Component;

/**
 * JSON of a caller type is its caller type name ("customer", "sub", "AssumedRoleUser", ...), as
 * the gateway sends it; an unknown name cannot be read.
 */
@Component
public class PublicAlibabaCloudCallerTypeModule extends SimpleModule {

    public PublicAlibabaCloudCallerTypeModule() {
        // The module name, which Jackson uses to identify the registered module.
        super("PublicAlibabaCloudCallerTypeModule");
        addSerializer(PublicAlibabaCloudCallerType.class, new JsonSerializer<PublicAlibabaCloudCallerType>() {
            @Override
            public void serialize(PublicAlibabaCloudCallerType value, JsonGenerator gen,
                    SerializerProvider serializers) throws IOException {
                // Writes `getCallerTypeName()` rather than the enum constant name.
                gen.writeString(value.getCallerTypeName());
            }
        });
        addDeserializer(PublicAlibabaCloudCallerType.class, new JsonDeserializer<PublicAlibabaCloudCallerType>() {
            @Override
            public PublicAlibabaCloudCallerType deserialize(JsonParser p, DeserializationContext ctxt)
                    throws IOException {
                // `getValueAsString` takes the text of the current token, and `valueFrom` maps
                // that text back to the constant.
                return PublicAlibabaCloudCallerType.valueFrom(p.getValueAsString());
            }
        });
    }

}
