/*
 * An OceanBase instance with its identity, state, kind (cluster or tenant instance) and its
 * tenants.
 */
package com.veldevel.odc.service.connection.model;

import java.util.List;

import lombok.Data;

@Data
public class OBInstance {
    private String id;
    private String name;
    private OBInstanceStatus state;
    private OBInstanceType type;
    private List<OBTenant> tenants;
}
