/*
 * Spring Data JPA access to user-role links, by user or by role.
 */
package com.veldevel.odc.metadb.iam;

import java.util.List;

import org.springframework.data.jpa.repository.JpaRepository;
import org.springframework.data.jpa.repository.Modifying;
import org.springframework.data.jpa.repository.Query;
import org.springframework.data.repository.query.Param;
import org.springframework.transaction.annotation.Transactional;

public interface UserRoleRepository extends JpaRepository<UserRoleEntity, Long> {
    List<UserRoleEntity> findByUserId(Long userId);

    /**
     * The derived delete needs a transaction. Spring Data loads the rows with this role and
     * removes each one.
     */
    @Transactional
    void deleteByRoleId(Long roleId);

    /**
     * Bulk JPQL update that returns the number of rows changed. It clears the persistence context
     * so that cached links don't keep the old role.
     */
    @Transactional
    @Modifying(clearAutomatically = true)
    @Query("update UserRoleEntity ur set ur.roleId = :roleId where ur.id = :id")
    int updateRoleIdById(@Param("id") Long id, @Param("roleId") Long roleId);
}
