/*
 * Subclasses decide which events they take, how one condition is matched against an event, and
 * which named action handlers they offer. run checks every condition of a rule, then maps action
 * names to handlers and passes each action, with the event's source, to its handler. The protected
 * bind methods are for subclass handlers to call. Each one loads the user by id, reads its
 * arguments from the action's JSON and saves one link row in the user's organization with
 * saveAndFlush. The only state is the injected repositories.
 */
package com.veldevel.odc.service.automation;

import com.veldevel.odc.common.json.JsonUtils;
import com.veldevel.odc.common.lang.Pair;
import com.veldevel.odc.core.shared.PreConditions;
import com.veldevel.odc.core.shared.constant.PermissionType;
import com.veldevel.odc.core.shared.constant.ResourceType;
import com.veldevel.odc.core.shared.exception.NotFoundException;
import com.veldevel.odc.metadb.automation.AutomationActionEntity;
import com.veldevel.odc.metadb.iam.PermissionEntity;
import com.veldevel.odc.metadb.iam.PermissionRepository;
import com.veldevel.odc.metadb.iam.RoleRepository;
import com.veldevel.odc.metadb.iam.UserEntity;
import com.veldevel.odc.metadb.iam.UserPermissionEntity;
import com.veldevel.odc.metadb.iam.UserPermissionRepository;
import com.veldevel.odc.metadb.iam.UserRepository;
import com.veldevel.odc.metadb.iam.UserResourceRoleEntity;
import com.veldevel.odc.metadb.iam.UserResourceRoleRepository;
import com.veldevel.odc.metadb.iam.UserRoleEntity;
import com.veldevel.odc.metadb.iam.UserRoleRepository;
import com.veldevel.odc.service.automation.model.AutomationCondition;
import com.veldevel.odc.service.automation.model.TriggerEvent;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;

import lombok.Data;

/**
 * A handler of the events it supports: a rule runs when all its conditions match the event, and
 * each action of the rule goes to the action handler registered under its name. The bind actions
 * take their arguments from the action's JSON: BindRole {"roleId"}, BindPermission
 * {"resourceIdentifier", "action"}, BindProjectRole {"projectId", "projectRole"}.
 */
public abstract class AbstractAutomationEventHandler {

    private static final Logger log = LoggerFactory.getLogger(AbstractAutomationEventHandler.class);

    @Autowired
    private UserRepository userRepository;
    @Autowired
    private RoleRepository roleRepository;
    @Autowired
    private UserRoleRepository userRoleRepository;
    @Autowired
    private PermissionRepository permissionRepository;
    @Autowired
    private UserPermissionRepository userPermissionRepository;
    @Autowired
    private UserResourceRoleRepository userResourceRoleRepository;

    /**
     * Decides one condition against the event; run calls it once per condition and stops at the
     * first false, because allMatch short-circuits.
     */
    public abstract boolean match(AutomationCondition condition, TriggerEvent event);

    /**
     * Called anew on each run whose conditions all match; when two pairs share a name, the later
     * one wins, because HashMap.put overwrites.
     */
    public abstract List<Pair<String, ActionHandler<Object>>> registerActionHandlers();

    /**
     * AutomationService asks this before it loads any rule for the event, so an unsupported event
     * never reaches run.
     */
    public abstract boolean support(TriggerEvent triggerEvent);

    // a rule without conditions never runs
    public boolean run(List<AutomationCondition> conditions, List<AutomationActionEntity> actions,
            TriggerEvent event) {
        // allMatch on an empty stream is true, so this isEmpty check is what keeps a rule without
        // conditions from running.
        if (conditions.isEmpty() || !conditions.stream().allMatch(condition -> match(condition, event))) {
            return false;
        }
        Map<String, ActionHandler<Object>> actionHandlers = new HashMap<>();
        registerActionHandlers().forEach(pair -> actionHandlers.put(pair.getLeft(), pair.getRight()));
        for (AutomationActionEntity action : actions) {
            ActionHandler<Object> handler = actionHandlers.get(action.getAction());
            if (handler == null) {
                log.warn("no handler for action {}", action.getAction());
                // An action with no registered handler is skipped and the rest still run; run
                // still returns true afterwards.
                continue;
            }
            // An exception from a handler stops the remaining actions and leaves run, and publish
            // then logs it for this rule.
            handler.execute(action, event.getSource());
        }
        // True means every condition matched, even if some or all actions had no handler.
        return true;
    }

    /**
     * Links the user to a role by the JSON "roleId"; the role must exist and belong to the user's
     * organization, otherwise validExists fails. The user is recorded as creator of its own
     * binding.
     */
    protected void bindRole(Long userId, AutomationActionEntity action) {
        UserEntity user = user(userId);
        Long roleId = PreConditions.notNull(arguments(action).getRoleId(), "roleId");
        // A role of another organization is filtered out here, so it is reported the same as a
        // role that does not exist.
        PreConditions.validExists(ResourceType.ODC_ROLE, "id", roleId, () -> roleRepository.findById(roleId)
                .filter(role -> Objects.equals(role.getOrganizationId(), user.getOrganizationId())).isPresent());
        UserRoleEntity userRole = new UserRoleEntity();
        userRole.setUserId(userId);
        userRole.setRoleId(roleId);
        userRole.setOrganizationId(user.getOrganizationId());
        userRole.setCreatorId(userId);
        userRoleRepository.saveAndFlush(userRole);
    }

    /**
     * Reuses the permission with the same organization, action and resource identifier, or creates
     * and flushes a new non-built-in PUBLIC_RESOURCE one. The link row then points at that
     * permission's id.
     */
    protected void bindPermission(Long userId, AutomationActionEntity action) {
        UserEntity user = user(userId);
        ActionArguments arguments = arguments(action);
        String resourceIdentifier = PreConditions.notBlank(arguments.getResourceIdentifier(), "resourceIdentifier");
        String permissionAction = PreConditions.notBlank(arguments.getAction(), "action");
        // The lookup keys on the user's organization, so a permission of another organization is
        // never reused.
        PermissionEntity permission = permissionRepository.findByOrganizationIdAndActionAndResourceIdentifier(
                user.getOrganizationId(), permissionAction, resourceIdentifier).orElseGet(() -> {
                    PermissionEntity created = new PermissionEntity();
                    created.setOrganizationId(user.getOrganizationId());
                    created.setAction(permissionAction);
                    created.setResourceIdentifier(resourceIdentifier);
                    created.setType(PermissionType.PUBLIC_RESOURCE);
                    created.setCreatorId(userId);
                    created.setBuiltIn(false);
                    return permissionRepository.saveAndFlush(created);
                });
        UserPermissionEntity userPermission = new UserPermissionEntity();
        userPermission.setUserId(userId);
        userPermission.setPermissionId(permission.getId());
        userPermission.setOrganizationId(user.getOrganizationId());
        userPermission.setCreatorId(userId);
        userPermissionRepository.saveAndFlush(userPermission);
    }

    /**
     * Links the user to the JSON "projectId" as a resource, in the role named by "projectRole",
     * within the user's organization. Both arguments are required.
     */
    protected void bindProjectRole(Long userId, AutomationActionEntity action) {
        UserEntity user = user(userId);
        ActionArguments arguments = arguments(action);
        UserResourceRoleEntity projectRole = new UserResourceRoleEntity();
        projectRole.setUserId(userId);
        projectRole.setResourceId(PreConditions.notNull(arguments.getProjectId(), "projectId"));
        projectRole.setResourceRole(PreConditions.notBlank(arguments.getProjectRole(), "projectRole"));
        projectRole.setOrganizationId(user.getOrganizationId());
        userResourceRoleRepository.saveAndFlush(projectRole);
    }

    /**
     * An unknown user id throws NotFoundException before any argument is read or any row is saved.
     */
    private UserEntity user(Long userId) {
        return userRepository.findById(userId)
                .orElseThrow(() -> new NotFoundException(ResourceType.ODC_USER, "id", userId));
    }

    /**
     * When parsing gives null, the precondition fails with a message naming the action. Keys
     * missing from the JSON stay null, and each bind method checks only those it uses.
     */
    private ActionArguments arguments(AutomationActionEntity action) {
        return PreConditions.notNull(JsonUtils.fromJson(action.getArguments(), ActionArguments.class),
                "arguments of action " + action.getAction());
    }

    /**
     * One shape for the arguments of all bind actions; each action fills only its own keys.
     */
    @Data
    private static class ActionArguments {
        private Long roleId;
        private String resourceIdentifier;
        private String action;
        private Long projectId;
        private String projectRole;
    }

}
