/*
 * Spring Data JPA repository with plain CRUD over direct user permissions.
 */
package com.veldevel.odc.metadb.iam;

import org.springframework.data.jpa.repository.JpaRepository;

public interface UserPermissionRepository extends JpaRepository<UserPermissionEntity, Long> {
}
