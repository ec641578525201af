/*
 * A JPA row of the audit_event table with a database-generated id. It stores the caller, client
 * address, result and the touched connection's name, host, port, cluster, tenant and dialect as
 * plain columns, with no relation to the connection table.
 */
package com.veldevel.odc.metadb.audit;

import java.util.Date;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.Table;

import lombok.Data;

/**
 * One audited API call.
 */
@Data
@Entity
@Table(name = "audit_event")
public class AuditEventEntity {
    @Id
    @GeneratedValue(strategy = GenerationType.IDENTITY)
    private Long id;
    private Date startTime;
    private String type;
    private String action;
    private Long userId;
    private String username;
    /**
     * The column definition caps the detail text at 2048 characters.
     */
    @Column(length = 2048)
    private String detail;
    private String clientIpAddress;
    private String result;
    private Long organizationId;
    private Long connectionId;
    private String connectionName;
    private String connectionHost;
    private Integer connectionPort;
    private String connectionClusterName;
    private String connectionTenantName;
    private String connectionDialectType;
}
