/*
 * Looks an organization up by its exact name; the Optional is empty when there is none.
 */
package com.veldevel.odc.metadb.iam;

import java.util.Optional;

import org.springframework.data.jpa.repository.JpaRepository;

public interface OrganizationRepository extends JpaRepository<OrganizationEntity, Long> {
    Optional<OrganizationEntity> findByName(String name);
}
