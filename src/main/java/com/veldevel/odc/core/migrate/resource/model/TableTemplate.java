package com.veldevel.odc.core.migrate.resource.model;

import java.util.List;

import lombok.Data;

/**
 * One row of a table. A row whose unique keys (all its valued columns when none are named) match
 * an existing row is reused instead of inserted; an ignored template is skipped.
 */
@Data
public class TableTemplate {
    private Metadata metadata;
    private List<TableSpec> specs;
    /**
     * Null counts as false. ResourceInitializer sets this to true itself when the row refers to an
     * ignored template.
     */
    private Boolean ignore;

    @Data
    public static class Metadata {
        private String table;
        private List<String> uniqueKeys;
    }
}
