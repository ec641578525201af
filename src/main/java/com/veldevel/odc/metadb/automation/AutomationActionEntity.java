package com.veldevel.odc.metadb.automation;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.Table;

import lombok.Data;

/**
 * An action of a rule, by name (e.g. BindRole), with its arguments as JSON (e.g. {"roleId": 1}).
 */
@Data
@Entity
@Table(name = "automation_action")
public class AutomationActionEntity {
    @Id
    @GeneratedValue(strategy = GenerationType.IDENTITY)
    private Long id;
    /**
     * ruleId is a plain column, so nothing here cascades a deletion from the rule.
     */
    private Long ruleId;
    private String action;
    /**
     * The JSON arguments are stored as text of at most 2048 characters.
     */
    @Column(length = 2048)
    private String arguments;
}
