package com.veldevel.odc.service.connection.model;

/**
 * Compatibility mode of an OceanBase tenant, named as OCP answers it.
 */
public enum OBTenantMode {
    /**
     * Mixed-case constants must match OCP's text; renaming them changes what is parsed and
     * written.
     */
    MySQL,
    Oracle
}
