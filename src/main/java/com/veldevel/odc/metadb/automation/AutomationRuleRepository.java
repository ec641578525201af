/*
 * Finds the rules for one event name, filtered on the enabled flag; pass true to get active rules.
 */
package com.veldevel.odc.metadb.automation;

import java.util.List;

import org.springframework.data.jpa.repository.JpaRepository;

public interface AutomationRuleRepository extends JpaRepository<AutomationRuleEntity, Long> {
    List<AutomationRuleEntity> findByEventNameAndEnabled(String eventName, Boolean enabled);
}
