/*
 * Role lookups by name within an organization, and by user.
 */
package com.veldevel.odc.metadb.iam;

import java.util.List;
import java.util.Optional;

import org.springframework.data.jpa.repository.JpaRepository;
import org.springframework.data.jpa.repository.Query;
import org.springframework.data.repository.query.Param;

public interface RoleRepository extends JpaRepository<RoleEntity, Long> {
    Optional<RoleEntity> findByNameAndOrganizationId(String name, Long organizationId);

    /**
     * Joins roles to UserRoleEntity links by id in JPQL and returns the roles linked to the user
     * whose enabled flag matches the argument.
     */
    @Query("select r from RoleEntity r, UserRoleEntity ur where ur.roleId = r.id and ur.userId = :userId"
            + " and r.enabled = :enabled")
    List<RoleEntity> findByUserIdAndEnabled(@Param("userId") Long userId, @Param("enabled") Boolean enabled);
}
