/*
 * Lists an organization's permissions, or finds one by organization, action and resource
 * identifier; that finder expects at most one match and fails if several rows match.
 */
package com.veldevel.odc.metadb.iam;

import java.util.List;
import java.util.Optional;

import org.springframework.data.jpa.repository.JpaRepository;

public interface PermissionRepository extends JpaRepository<PermissionEntity, Long> {
    List<PermissionEntity> findByOrganizationId(Long organizationId);

    Optional<PermissionEntity> findByOrganizationIdAndActionAndResourceIdentifier(Long organizationId, String action,
            String resourceIdentifier);
}
