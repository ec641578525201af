/*
 * Connection queries; findByIdAndOrganizationId returns empty when the id exists only in another
 * organization.
 */
package com.veldevel.odc.metadb.connection;

import java.util.Optional;

import org.springframework.data.jpa.repository.JpaRepository;
import org.springframework.data.jpa.repository.Modifying;
import org.springframework.data.jpa.repository.Query;
import org.springframework.data.repository.query.Param;
import org.springframework.transaction.annotation.Transactional;

public interface ConnectionRepository extends JpaRepository<ConnectionEntity, Long> {

    Optional<ConnectionEntity> findByIdAndOrganizationId(Long id, Long organizationId);

    /**
     * Moves every connection of the old creator to the new creator and organization in one bulk
     * JPQL update and returns the row count. It runs in a transaction, joining the caller's if
     * there is one, and bypasses the persistence context, so entities already loaded keep their
     * old values.
     */
    @Transactional
    @Modifying
    @Query("update ConnectionEntity c set c.creatorId = :newCreatorId, c.organizationId = :organizationId"
            + " where c.creatorId = :oldCreatorId")
    int updateCreator(@Param("oldCreatorId") Long oldCreatorId, @Param("newCreatorId") Long newCreatorId,
            @Param("organizationId") Long organizationId);
}
