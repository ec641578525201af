package com.veldevel.odc.service.common.migrate;

import com.veldevel.odc.core.shared.exception.UnsupportedException;

import java.sql.Timestamp;

/**
 * Values that a resource file asks to be generated (value_from.generator): "now" is the current
 * time.
 */
public class DefaultValueGeneratorFactory {

    public Object generate(String generator) {
        // Case is ignored, so "NOW" works too; any other name, null included, throws.
        if ("now".equalsIgnoreCase(generator)) {
            return new Timestamp(System.currentTimeMillis());
        }
        throw new UnsupportedException("Unknown value generator " + generator);
    }
}
