/*
 * For each handler that supports the event, loads the enabled rules with the event's name. Each
 * rule's stored conditions are turned into AutomationCondition objects carrying the rule's
 * organization id, and handler.run receives them with the rule's actions. A rule is thus tried
 * once per supporting handler.
 */
package com.veldevel.odc.service.automation;

import com.veldevel.odc.core.authority.util.SkipAuthorize;
import com.veldevel.odc.metadb.automation.AutomationActionRepository;
import com.veldevel.odc.metadb.automation.AutomationConditionRepository;
import com.veldevel.odc.metadb.automation.AutomationRuleEntity;
import com.veldevel.odc.metadb.automation.AutomationRuleRepository;
import com.veldevel.odc.service.automation.model.AutomationCondition;
import com.veldevel.odc.service.automation.model.TriggerEvent;
import com.veldevel.odc.service.automation.util.EventParseUtil;

import java.util.Collections;
import java.util.List;
import java.util.stream.Collectors;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

/**
 * Runs the enabled rules of a published event through the handler that supports the event.
 */
@Service
@SkipAuthorize("odc internal usage")
public class AutomationService {

    private static final Logger log = LoggerFactory.getLogger(AutomationService.class);

    /**
     * Optional injection with an empty default: with no handler beans, publish does nothing.
     */
    @Autowired(required = false)
    private List<AbstractAutomationEventHandler> handlers = Collections.emptyList();

    @Autowired
    private AutomationRuleRepository ruleRepository;

    @Autowired
    private AutomationConditionRepository conditionRepository;

    @Autowired
    private AutomationActionRepository actionRepository;

    /**
     * Tells whether an operation is one EventParseUtil knows; List.contains is case-sensitive, so
     * "in" passes and "IN" does not.
     */
    public static boolean checkOperation(String operation) {
        return EventParseUtil.OPERATIONS.contains(operation);
    }

    /**
     * A rule that fails is logged and does not stop the other rules nor the caller.
     */
    public void publish(TriggerEvent event) {
        for (AbstractAutomationEventHandler handler : handlers) {
            if (!handler.support(event)) {
                continue;
            }
            // Rules are queried again for each supporting handler.
            for (AutomationRuleEntity rule : ruleRepository.findByEventNameAndEnabled(event.getEventName(), true)) {
                // The rule's organization id is copied into each condition so that match can
                // compare it with the event's source.
                List<AutomationCondition> conditions = conditionRepository.findByRuleId(rule.getId()).stream()
                        .map(c -> new AutomationCondition(rule.getOrganizationId(), c.getExpression(),
                                c.getOperation(), c.getValue()))
                        .collect(Collectors.toList());
                try {
                    // Logged only when all conditions matched.
                    if (handler.run(conditions, actionRepository.findByRuleId(rule.getId()), event)) {
                        log.info("automation rule applied, ruleId={}, event={}", rule.getId(), event.getEventName());
                    }
                } catch (Exception e) {
                    log.warn("automation rule failed, ruleId={}, event={}", rule.getId(), event.getEventName(), e);
                }
            }
        }
    }

}
