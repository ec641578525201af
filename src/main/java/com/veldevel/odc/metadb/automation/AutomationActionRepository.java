/*
 * Loads every action of one rule; Spring Data derives the query from the method name.
 */
package com.veldevel.odc.metadb.automation;

import java.util.List;

import org.springframework.data.jpa.repository.JpaRepository;

public interface AutomationActionRepository extends JpaRepository<AutomationActionEntity, Long> {
    List<AutomationActionEntity> findByRuleId(Long ruleId);
}
