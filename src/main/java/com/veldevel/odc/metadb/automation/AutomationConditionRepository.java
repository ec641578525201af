/*
 * Loads every condition of one rule; the result is empty when the rule has none.
 */
package com.veldevel.odc.metadb.automation;

import java.util.List;

import org.springframework.data.jpa.repository.JpaRepository;

public interface AutomationConditionRepository extends JpaRepository<AutomationConditionEntity, Long> {
    List<AutomationConditionEntity> findByRuleId(Long ruleId);
}
