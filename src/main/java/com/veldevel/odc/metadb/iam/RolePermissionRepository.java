/*
 * Finds the link between one permission and one role; returns null, not an Optional, when there is
 * none.
 */
package com.veldevel.odc.metadb.iam;

import org.springframework.data.jpa.repository.JpaRepository;

public interface RolePermissionRepository extends JpaRepository<RolePermissionEntity, Long> {
    RolePermissionEntity findByPermissionIdAndRoleId(Long permissionId, Long roleId);
}
