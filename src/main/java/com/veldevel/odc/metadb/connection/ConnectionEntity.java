/*
 * A JPA row of connect_connection with a generated id. ConnectionRepository.updateCreator rewrites
 * its ownership fields creatorId and organizationId, and lookups are scoped by organizationId.
 */
package com.veldevel.odc.metadb.connection;

import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.Table;

import lombok.Data;

/**
 * A stored connection to a tenant database, owned by its creator within an organization.
 */
@Data
@Entity
@Table(name = "connect_connection")
public class ConnectionEntity {
    @Id
    @GeneratedValue(strategy = GenerationType.IDENTITY)
    private Long id;
    private String name;
    private String host;
    private Integer port;
    private String username;
    private String password;
    private String clusterName;
    private String tenantName;
    private String defaultSchema;
    private Long creatorId;
    private Long organizationId;
}
