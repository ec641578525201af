/*
 * Sets up, per organization, the roles and permissions that Apsara accounts use in the metadata
 * database. Permissions come from the OpsSitePermission enum and are stored as wildcard resource
 * identifiers, created when missing and then linked to the APSARA_ADMIN role. The two
 * public-connection roles are then built from whatever permissions the organization holds at that
 * point. Each step looks an entity up first and inserts only when it is absent, so the methods can
 * run again for the same organization. addResourceIfNecessary needs
 * initApsaraAdminPermissionAndRole to have created the admin role already.
 */
package com.veldevel.odc.service.iam;

import com.veldevel.odc.core.authority.util.SkipAuthorize;
import com.veldevel.odc.core.shared.constant.PermissionType;
import com.veldevel.odc.core.shared.constant.ResourceType;
import com.veldevel.odc.core.shared.constant.RoleType;
import com.veldevel.odc.core.shared.exception.NotFoundException;
import com.veldevel.odc.metadb.iam.PermissionEntity;
import com.veldevel.odc.metadb.iam.PermissionRepository;
import com.veldevel.odc.metadb.iam.RoleEntity;
import com.veldevel.odc.metadb.iam.RolePermissionEntity;
import com.veldevel.odc.metadb.iam.RolePermissionRepository;
import com.veldevel.odc.metadb.iam.RoleRepository;
import com.veldevel.odc.service.iam.model.AasAccountInfoDto;

import java.sql.Timestamp;
import java.util.List;
import java.util.Optional;
import java.util.Set;
import java.util.stream.Collectors;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

@Service
@SkipAuthorize("odc internal usage")
public class ApsaraPermissionService {

    @Autowired
    private RoleRepository roleRepository;
    @Autowired
    private PermissionRepository permissionRepository;
    @Autowired
    private RolePermissionRepository rolePermissionRepository;
    /**
     * Role names, together with the organization id, are the lookup keys, so renaming one of these
     * makes the next run create a new role beside the old one.
     */
    public static final String APSARA_ADMIN = "APSARA_ADMIN";
    public static final String PUBLIC_CONNECT = "PUBLIC_CONNECT";
    public static final String PUBLIC_CONNECT_READONLY = "PUBLIC_CONNECT_READONLY";
    /**
     * Every role built by initRole gets this type, including the two public-connection roles.
     */
    public static final RoleType ROLE_TYPE = RoleType.ADMIN;

    private static final Logger log = LoggerFactory.getLogger(ApsaraPermissionService.class);

    /**
     * The admin setup runs first, so the permission list read next already holds the enum
     * permissions even for a new organization. The public-connection roles get permissions only at
     * the moment the role is created; an existing role is left untouched and gains no permissions
     * added later.
     */
    @Transactional(rollbackFor = Exception.class)
    public void initPermissionAndRoleOfOrg(Long orgId, String orgName) {
        // 初始化管理员角色和权限
        initApsaraAdminPermissionAndRole(orgId, orgName);

        // Read after the admin setup has flushed its inserts, so those permissions are included,
        // along with any other permission the organization already has.
        List<PermissionEntity> permissions = permissionRepository.findByOrganizationId(orgId);

        // 创建公共连接角色
        Optional<RoleEntity> commonConnectRoleOptional = roleRepository.findByNameAndOrganizationId(PUBLIC_CONNECT,
                orgId);
        // The public role gets every organization permission except update on system config; for
        // example CONNECTION_CREATE and SYS_CONFIG_READ are linked, but SYS_CONFIG_UPDATE is not.
        if (!commonConnectRoleOptional.isPresent()) {
            RoleEntity commonConnectRole = initRole(PUBLIC_CONNECT, orgId, orgName);
            // saveAndFlush gives the new role its generated id, which the relation rows below read
            // through getId.
            roleRepository.saveAndFlush(commonConnectRole);

            // 关联角色与权限
            permissions.stream()
                    .filter(p -> publicConnectionUseable(p.getResourceIdentifier(), p.getAction()))
                    .forEach(permission -> rolePermissionRepository
                            .saveAndFlush(initRolePermissionRelation(commonConnectRole.getId(),
                                    orgId,
                                    permission.getId())));

        }

        // 创建公共连接只读角色
        Optional<RoleEntity> commonConnectReadOnlyRoleOptional = roleRepository
                .findByNameAndOrganizationId(PUBLIC_CONNECT_READONLY, orgId);
        if (!commonConnectReadOnlyRoleOptional.isPresent()) {
            RoleEntity commonConnectReadOnlyRole = initRole(PUBLIC_CONNECT_READONLY, orgId, orgName);
            roleRepository.saveAndFlush(commonConnectReadOnlyRole);
            // The read-only role gets any permission whose action is readonlyconnect, on any
            // resource, plus every permission whose identifier starts with the private-connection
            // code. For example CONNECTION_READONLY and PRIVATE_CONNECTION_DELETE are linked,
            // while CONNECTION_CONNECT is not.
            permissions.stream()
                    .filter(p -> OpsSitePermission.CONNECTION_READONLY.action.equals(p.getAction()) ||
                            p.getResourceIdentifier().startsWith(ResourceType.ODC_PRIVATE_CONNECTION.code()))
                    .forEach(permission -> rolePermissionRepository
                            .saveAndFlush(initRolePermissionRelation(commonConnectReadOnlyRole.getId(),
                                    orgId,
                                    permission.getId())));
        }
    }


    /**
     * Finds or creates APSARA_ADMIN and always re-links it. On an existing organization this adds
     * any enum constant that still has no permission row or no link to the role.
     */
    @Transactional(rollbackFor = Exception.class)
    public void initApsaraAdminPermissionAndRole(Long orgId, String orgName) {
        Optional<RoleEntity> adminRoleOptional = roleRepository.findByNameAndOrganizationId(APSARA_ADMIN, orgId);
        Long adminRoleId;
        if (!adminRoleOptional.isPresent()) {
            RoleEntity adminRole = initRole(APSARA_ADMIN, orgId, orgName);
            // The id comes from the saved entity, because the new role has no id before it is
            // saved.
            adminRoleId = roleRepository.saveAndFlush(adminRole).getId();
        } else {
            adminRoleId = adminRoleOptional.get().getId();
        }
        // 重新关联角色与权限
        relateRoleAndPermission(orgId, adminRoleId);
    }

    /**
     * Re-links the admin role's permissions for a primary account, or for an ops-site account that
     * does not hold the read-only public role. Other accounts are left as they are. Throws
     * NotFoundException when the organization has no APSARA_ADMIN role.
     */
    @Transactional(rollbackFor = Exception.class)
    public void addResourceIfNecessary(Long orgId, Long userId, AasAccountInfoDto userInfo) {
        // True when any of the enabled roles the repository returns for this user id is named
        // PUBLIC_CONNECT_READONLY.
        boolean isReadOnlyUser = roleRepository.findByUserIdAndEnabled(userId, true).stream()
                .map(RoleEntity::getName)
                .collect(Collectors.toSet())
                .contains(PUBLIC_CONNECT_READONLY);
        // A primary account qualifies even if it holds the read-only role, because the read-only
        // check limits only ops-site accounts.
        if ((AasAccountInfoDto.UserOrigin.APSARA_OPS_SITE.equals(userInfo.getOrigin()) && !isReadOnlyUser) ||
                AasAccountInfoDto.AccountStructureEnum.PRIMARY.equals(userInfo.getAccountStructure())) {
            // 主账号/老运营侧账号，需要新增相关资源到组织下
            log.info("add resources to old apsara-admin user, organizationId: {}", orgId);
            RoleEntity adminRole = roleRepository.findByNameAndOrganizationId(APSARA_ADMIN, orgId)
                    .orElseThrow(() -> new NotFoundException(ResourceType.ODC_ROLE, "name", APSARA_ADMIN));
            relateRoleAndPermission(orgId, adminRole.getId());
        }
    }

    /**
     * For each enum constant, looks up the permission by organization, action and wildcard
     * identifier and creates it when missing. It then adds the role link only when none exists, so
     * repeated calls create no duplicate permissions or links.
     */
    private void relateRoleAndPermission(Long orgId, Long roleId) {
        for (OpsSitePermission p : OpsSitePermission.values()) {
            Optional<PermissionEntity> permissionEntityOptional =
                    permissionRepository.findByOrganizationIdAndActionAndResourceIdentifier(orgId, p.action,
                            p.getResourceIdentifier());
            // 创建权限
            Long permissionId;
            if (!permissionEntityOptional.isPresent()) {
                PermissionEntity permission = initPermission(orgId, p);
                permissionId = permissionRepository.saveAndFlush(permission).getId();
            } else {
                permissionId = permissionEntityOptional.get().getId();
            }

            // 关联角色与权限
            RolePermissionEntity relation =
                    rolePermissionRepository.findByPermissionIdAndRoleId(permissionId,
                            roleId);
            if (relation == null) {
                rolePermissionRepository
                        .saveAndFlush(initRolePermissionRelation(roleId, orgId, permissionId));
            }
        }
    }

    /**
     * Returns false only for update on an identifier that starts with the system-config code. Read
     * on system config, or update on a connection, stays usable.
     */
    private boolean publicConnectionUseable(String resourceIdentifier, String action) {
        return !(resourceIdentifier.startsWith(ResourceType.ODC_SYSTEM_CONFIG.code()) && "update".equals(action));
    }

    /**
     * Builds an unsaved, enabled, non-built-in role stamped with the current time; the caller
     * persists it.
     */
    private RoleEntity initRole(String roleName, Long orgId, String orgName) {
        RoleEntity role = new RoleEntity();
        role.setName(roleName);
        role.setOrganizationId(orgId);
        role.setBuiltIn(false);
        role.setType(ROLE_TYPE);
        role.setCreatorId(1L);
        role.setEnabled(true);
        role.setDescription("Admin role for organiazation " + orgName);
        role.setUserCreateTime(new Timestamp(System.currentTimeMillis()));
        role.setUserUpdateTime(new Timestamp(System.currentTimeMillis()));
        return role;
    }

    /**
     * Chooses the type from the constant. Private-connection resources become PRIVATE_RESOURCE,
     * and connection actions ending in connect (connect and readonlyconnect) become
     * PUBLIC_RESOURCE. Everything else, such as CONNECTION_READ or FLOW_CONFIG_UPDATE, becomes
     * SYSTEM.
     */
    private PermissionEntity initPermission(Long orgId, OpsSitePermission p) {
        PermissionEntity entity = new PermissionEntity();
        entity.setOrganizationId(orgId);
        entity.setAction(p.action);
        entity.setResourceIdentifier(p.getResourceIdentifier());
        if (ResourceType.ODC_PRIVATE_CONNECTION.equals(p.resourceType)) {
            entity.setType(PermissionType.PRIVATE_RESOURCE);
        } else if (ResourceType.ODC_CONNECTION.equals(p.resourceType) && p.action.endsWith("connect")) {
            entity.setType(PermissionType.PUBLIC_RESOURCE);
        } else {
            entity.setType(PermissionType.SYSTEM);
        }
        entity.setCreatorId(1L);
        entity.setBuiltIn(true);
        return entity;
    }

    /**
     * Builds an unsaved link between one role and one permission in the organization; callers
     * persist it with saveAndFlush.
     */
    private RolePermissionEntity initRolePermissionRelation(Long roleId, Long orgId, Long permissionId) {
        RolePermissionEntity relation = new RolePermissionEntity();
        relation.setRoleId(roleId);
        relation.setOrganizationId(orgId);
        relation.setPermissionId(permissionId);
        relation.setCreatorId(1L);
        return relation;
    }

    /**
     * Fixed permission set for ops-site administration, where each constant pairs an action with a
     * resource type.
     */
    enum OpsSitePermission {
        // connection type
        CONNECTION_READ("read", ResourceType.ODC_CONNECTION),
        CONNECTION_CREATE("create", ResourceType.ODC_CONNECTION),
        CONNECTION_UPDATE("update", ResourceType.ODC_CONNECTION),
        CONNECTION_DELETE("delete", ResourceType.ODC_CONNECTION),
        CONNECTION_CONNECT("connect", ResourceType.ODC_CONNECTION),
        CONNECTION_READONLY("readonlyconnect", ResourceType.ODC_CONNECTION),

        // resource group type
        RESOURCE_GROUP_READ("read", ResourceType.ODC_RESOURCE_GROUP),
        RESOURCE_GROUP_CREATE("create", ResourceType.ODC_RESOURCE_GROUP),
        RESOURCE_GROUP_UPDATE("update", ResourceType.ODC_RESOURCE_GROUP),
        RESOURCE_GROUP_DELETE("delete", ResourceType.ODC_RESOURCE_GROUP),

        // system config type
        SYS_CONFIG_READ("read", ResourceType.ODC_SYSTEM_CONFIG),
        SYS_CONFIG_UPDATE("update", ResourceType.ODC_SYSTEM_CONFIG),

        // private connection type
        PRIVATE_CONNECTION_READ("read", ResourceType.ODC_PRIVATE_CONNECTION),
        PRIVATE_CONNECTION_CREATE("create", ResourceType.ODC_PRIVATE_CONNECTION),
        PRIVATE_CONNECTION_UPDATE("update", ResourceType.ODC_PRIVATE_CONNECTION),
        PRIVATE_CONNECTION_DELETE("delete", ResourceType.ODC_PRIVATE_CONNECTION),
        PRIVATE_CONNECTION_USE("use", ResourceType.ODC_PRIVATE_CONNECTION),

        // audit event type
        AUDIT_READ("read", ResourceType.ODC_AUDIT_EVENT),

        // flow config
        FLOW_CONFIG_READ("read", ResourceType.ODC_FLOW_CONFIG),
        FLOW_CONFIG_UPDATE("update", ResourceType.ODC_FLOW_CONFIG),
        FLOW_CONFIG_CREATE("create", ResourceType.ODC_FLOW_CONFIG),
        FLOW_CONFIG_DELETE("delete", ResourceType.ODC_FLOW_CONFIG);

        private String action;
        private ResourceType resourceType;

        OpsSitePermission(String action, ResourceType reourceType) {
            this.action = action;
            this.resourceType = reourceType;
        }

        /**
         * Appends :* to the resource type code, so one permission covers every resource of that
         * type; the prefix checks in the role filters match on the code part.
         */
        public String getResourceIdentifier() {
            return String.format("%s:*", this.resourceType.code());
        }
    }

}
