package com.veldevel.odc.service.connection.model;

/**
 * Kind of an OceanBase instance as OCP answers it: a whole cluster or a single tenant instance.
 */
public enum OBInstanceType {
    CLUSTER,
    /**
     * Tenant kinds pair with the two OBTenantMode values, MySQL and Oracle.
     */
    MYSQL_TENANT,
    ORACLE_TENANT
}
