package com.veldevel.odc.core.migrate.resource.model;

import lombok.Data;

/**
 * One column of a row: a literal value (which may be a ${VARIABLE}), or a value taken from a field
 * of an earlier template of the same file (field_path such as templates.0.specs.0.value), or a
 * generated value. A column named id without a value receives the id of the inserted or reused row.
 */
@Data
public class TableSpec {
    private String name;
    /**
     * For an id column without a value, ResourceInitializer fills this with the row's id once the
     * row is found or inserted.
     */
    private Object value;
    private ValueFromConfig valueFrom;

    @Data
    public static class ValueFromConfig {
        private FieldReference fieldRef;
        /**
         * A generator is used ahead of fieldRef when both are set.
         */
        private String generator;
    }

    @Data
    public static class FieldReference {
        private String fieldPath;
    }
}
