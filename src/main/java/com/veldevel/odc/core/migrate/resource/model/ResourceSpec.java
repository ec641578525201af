package com.veldevel.odc.core.migrate.resource.model;

import java.util.List;

import lombok.Data;

/**
 * One resource file: the rows (templates) it makes sure exist, in file order.
 */
@Data
public class ResourceSpec {
    /**
     * Field paths name templates by their position here, so reordering them changes what those
     * paths point at.
     */
    private List<TableTemplate> templates;
}
