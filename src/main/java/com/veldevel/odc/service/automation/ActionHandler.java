package com.veldevel.odc.service.automation;

import com.veldevel.odc.metadb.automation.AutomationActionEntity;

/**
 * Runs one action of a rule for the source of the event that triggered it.
 */
@FunctionalInterface
public interface ActionHandler<T> {
    void execute(AutomationActionEntity action, T source);
}
