/*
 * A tenant of an OceanBase instance with its names, mode and cluster instance id.
 */
package com.veldevel.odc.service.connection.model;

import lombok.Data;

@Data
public class OBTenant {
    private String id;
    private String name;
    private OBTenantMode tenantMode;
    private String clusterInstanceId;
    private String obTenantName;
}
