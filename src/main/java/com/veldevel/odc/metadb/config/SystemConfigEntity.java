/*
 * A key-value setting keyed by its config_key column, with no generated id; the value holds up to
 * 2048 characters.
 */
package com.veldevel.odc.metadb.config;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.Id;
import javax.persistence.Table;

import lombok.Data;

@Data
@Entity
@Table(name = "config_system_configuration")
public class SystemConfigEntity {
    @Id
    @Column(name = "config_key")
    private String key;
    @Column(name = "config_value", length = 2048)
    private String value;
    private String description;
}
