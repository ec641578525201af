package com.veldevel.odc.service.automation.model;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

/**
 * A condition of a rule of the organization organizationId.
 */
@Data
@NoArgsConstructor
@AllArgsConstructor
public class AutomationCondition {
    /**
     * Set from the rule that owns the condition, not from stored condition data.
     */
    private Long organizationId;
    private String expression;
    private String operation;
    private String value;
}
