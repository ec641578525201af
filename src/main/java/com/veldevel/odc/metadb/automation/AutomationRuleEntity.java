package com.veldevel.odc.metadb.automation;

import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.Table;

import lombok.Data;

/**
 * A rule of an organization: when its event is published and all its conditions match, its
 * actions run.
 */
@Data
@Entity
@Table(name = "automation_rule")
public class AutomationRuleEntity {
    @Id
    @GeneratedValue(strategy = GenerationType.IDENTITY)
    private Long id;
    private String name;
    private String eventName;
    private Long organizationId;
    /**
     * A nullable Boolean; a query for enabled = true skips rows where it is null.
     */
    private Boolean enabled;
}
