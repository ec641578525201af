/*
 * Fills in a user's permission lists from the RAM permissions of the currently authenticated user,
 * active only under the privateAliyun profile. handle leaves the given user alone when it already
 * carries resource-management or system-operation permissions, or when the context user has no RAM
 * permissions. Otherwise it rebuilds the context user's two lists from its RAM permissions and
 * returns the context user in place of the argument.
 */
package com.veldevel.odc.service.iam;

import com.veldevel.odc.core.authority.util.SkipAuthorize;
import com.veldevel.odc.core.shared.constant.ResourceType;
import com.veldevel.odc.service.iam.auth.AuthenticationFacade;
import com.veldevel.odc.service.iam.model.PermissionConfig;
import com.veldevel.odc.service.iam.model.RamPermission;
import com.veldevel.odc.service.iam.model.User;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;
import java.util.Set;

import lombok.NonNull;

import org.apache.commons.collections4.CollectionUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.annotation.Profile;
import org.springframework.stereotype.Service;

@Profile("privateAliyun")
@Service
@SkipAuthorize("odc internal usage")
public class ApsaraUserHandler implements UserHandler {
    @Autowired
    private AuthenticationFacade authenticationFacade;

    /**
     * The argument must not be null. The result is either the argument unchanged or the context
     * user with rebuilt lists, so callers must use the return value.
     */
    public User handle(@NonNull User user) {
        User contextUser = authenticationFacade.currentUser();
        // 如果设置的权限列表为空且当前用户有 RAM 权限，则使用 RAM 权限构造用户权限
        if (CollectionUtils.isEmpty(user.getResourceManagementPermissions())
                && CollectionUtils.isEmpty(user.getSystemOperationPermissions())
                && !CollectionUtils.isEmpty(contextUser.getRamPermissions())) {
            constructUserByRamPermissions(contextUser);
            return contextUser;
        }
        return user;
    }

    /**
     * Replaces both lists on the user rather than merging into them. RAM entries whose identifier
     * contains neither connection code, or whose action set is null, are dropped.
     */
    private void constructUserByRamPermissions(User user) {
        // 使用 RAM 权限构造用户的资源管理权限和系统操作权限
        List<RamPermission> ramPermissions = user.getRamPermissions();
        List<PermissionConfig> resourceManagementPermissionList = new ArrayList<>();
        List<PermissionConfig> systemOperationPermissionList = new ArrayList<>();
        for (RamPermission permission : ramPermissions) {
            String resourceIdentifier = permission.resourceIdentifier();
            Set<String> actions = permission.actions();
            // Example: actions {connect, read, update} give a management config [read, update]
            // plus an access config [connect]. Actions {apply} give an empty management config
            // plus [apply].
            if (resourceIdentifier.contains(ResourceType.ODC_CONNECTION.code()) && Objects.nonNull(actions)) {
                List<String> accessActions = new ArrayList<>();
                List<String> managementActions = new ArrayList<>();
                actions.forEach(action -> {
                    // Connect, readonlyconnect and apply go into an access config, the other actions
                    // into the management config.
                    if (Objects.equals(action, "connect")
                            || Objects.equals(action, "readonlyconnect")
                            || Objects.equals(action, "apply")) {
                        accessActions.add(action);
                    } else {
                        managementActions.add(action);
                    }
                });
                PermissionConfig managementPermissionConfig =
                        new PermissionConfig(null, ResourceType.ODC_CONNECTION, managementActions);
                resourceManagementPermissionList.add(managementPermissionConfig);
                if (!accessActions.isEmpty()) {
                    resourceManagementPermissionList.add(
                            new PermissionConfig(null, ResourceType.ODC_CONNECTION, accessActions));
                }
            } else if (resourceIdentifier.contains(ResourceType.ODC_PRIVATE_CONNECTION.code())
                    && Objects.nonNull(actions)) {
                // All actions are copied into one private-connection config, without the access
                // and management split.
                PermissionConfig permissionConfig =
                        new PermissionConfig(null, ResourceType.ODC_PRIVATE_CONNECTION, new ArrayList<>(actions));
                systemOperationPermissionList.add(permissionConfig);
            }
        }
        user.setResourceManagementPermissions(resourceManagementPermissionList);
        user.setSystemOperationPermissions(systemOperationPermissionList);
    }
}
