package com.veldevel.odc.service.connection.model;

import lombok.Data;

/**
 * A stored database connection: where the tenant is reached and as whom.
 */
@Data
public class ConnectionConfig {
    private Long id;
    private String name;
    private String host;
    /**
     * Boxed, so a connection stored without a port keeps null here rather than 0.
     */
    private Integer port;
    private String username;
    private String password;
    private String clusterName;
    private String tenantName;
    private String defaultSchema;
    private Long creatorId;
    private Long organizationId;
}
