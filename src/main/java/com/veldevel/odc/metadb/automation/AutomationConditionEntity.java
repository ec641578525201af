package com.veldevel.odc.metadb.automation;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.Table;

import lombok.Data;

/**
 * A condition of a rule: the event field named by expression, compared with value by operation.
 */
@Data
@Entity
@Table(name = "automation_condition")
public class AutomationConditionEntity {
    @Id
    @GeneratedValue(strategy = GenerationType.IDENTITY)
    private Long id;
    private Long ruleId;
    private String expression;
    private String operation;
    /**
     * Mapped to condition_value because VALUE is a reserved word in SQL.
     */
    @Column(name = "condition_value")
    private String value;
}
