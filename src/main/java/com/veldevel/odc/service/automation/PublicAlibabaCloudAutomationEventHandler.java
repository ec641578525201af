/*
 * Decides whether an automation condition applies to a trigger event and supplies the actions to
 * run for it, active only under the publicAliyun profile. support accepts only events whose name
 * equals the login service's FIRST_TIME_LOGIN_EVENT constant. match then requires the same
 * organization and an allowed operation, and compares a value read from the request against the
 * condition. registerActionHandlers maps three action names to lambdas that pass the event's user
 * id to the inherited bind methods.
 */
package com.veldevel.odc.service.automation;

import com.veldevel.odc.common.lang.Pair;
import com.veldevel.odc.core.authority.util.SkipAuthorize;
import com.veldevel.odc.service.automation.model.AutomationCondition;
import com.veldevel.odc.service.automation.model.TriggerEvent;
import com.veldevel.odc.service.automation.model.UserRequest;
import com.veldevel.odc.service.automation.util.EventParseUtil;
import com.veldevel.odc.service.iam.auth.PublicAlibabaCloudUserDetailsService;

import java.util.Arrays;
import java.util.List;
import java.util.Objects;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.cglib.beans.BeanMap;
import org.springframework.context.annotation.Profile;
import org.springframework.stereotype.Service;

@Service
@SkipAuthorize
@Profile("publicAliyun")
public class PublicAlibabaCloudAutomationEventHandler extends AbstractAutomationEventHandler {

    private static final Logger log = LoggerFactory.getLogger(PublicAlibabaCloudAutomationEventHandler.class);

    @Override
    public boolean match(AutomationCondition condition, TriggerEvent event) {
        // The cast assumes the event source is a UserRequest; support checks only the event name,
        // so any other source type throws ClassCastException here.
        UserRequest userRequest = (UserRequest) event.getSource();
        // Objects.equals treats two null organization ids as equal, so such a pair passes; a real
        // mismatch is rejected without logging.
        if (!Objects.equals(userRequest.getOrganizationId(), condition.getOrganizationId())) {
            return false;
        }
        String operation = condition.getOperation();
        // The operation is checked before any parsing, so an unsupported operator is logged and
        // rejected instead of reaching validate.
        if (!AutomationService.checkOperation(operation)) {
            log.info("Not allowed operation:" + condition + " event name=" + event.getEventName());
            return false;
        }
        // BeanMap exposes the inner request's bean properties as a map keyed by property name,
        // which the condition expression is resolved against.
        BeanMap beanMap = BeanMap.create(userRequest.getRequest());
        Object root = EventParseUtil.parseObject(beanMap, condition.getExpression());
        return EventParseUtil.validate(root, operation, condition.getValue());
    }


    @Override
    public List<Pair<String, ActionHandler<Object>>> registerActionHandlers() {
        // All three handlers cast the source to UserRequest and use only its user id; the string
        // is the action name each handler is registered under.
        Pair<String, ActionHandler<Object>> bindRoleActionHandler =
                new Pair<>("BindRole", (action, source) -> {
                    UserRequest userRequest = (UserRequest) source;
                    bindRole(userRequest.getUserId(), action);
                });
        Pair<String, ActionHandler<Object>> permissionActionHandler =
                new Pair<>("BindPermission", (action, source) -> {
                    UserRequest userRequest = (UserRequest) source;
                    bindPermission(userRequest.getUserId(), action);
                });
        Pair<String, ActionHandler<Object>> bindProjectRoleActionHandler =
                new Pair<>("BindProjectRole", (action, source) -> {
                    UserRequest userRequest = (UserRequest) source;
                    bindProjectRole(userRequest.getUserId(), action);
                });
        // Arrays.asList returns a fixed-size list, so callers cannot add or remove handlers from
        // it.
        return Arrays.asList(bindRoleActionHandler, permissionActionHandler, bindProjectRoleActionHandler);
    }

    @Override
    public boolean support(TriggerEvent triggerEvent) {
        // Calling equals on the constant makes a null event name return false instead of throwing.
        return PublicAlibabaCloudUserDetailsService.FIRST_TIME_LOGIN_EVENT.equals(triggerEvent.getEventName());
    }
}
