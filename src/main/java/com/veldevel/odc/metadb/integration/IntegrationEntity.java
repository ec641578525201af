package com.veldevel.odc.metadb.integration;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.Table;

import lombok.Data;

/**
 * An integration with an outside system, e.g. type SSO; configuration is its settings as JSON.
 */
@Data
@Entity
@Table(name = "integration_integration")
public class IntegrationEntity {
    @Id
    @GeneratedValue(strategy = GenerationType.IDENTITY)
    private Long id;
    private String type;
    private String name;
    private Boolean enabled;
    /**
     * The JSON settings must fit the 4096-character column length set here; longer configurations
     * do not fit.
     */
    @Column(length = 4096)
    private String configuration;
}
