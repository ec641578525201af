/*
 * Spring Data JPA access to integrations.
 */
package com.veldevel.odc.metadb.integration;

import java.util.Optional;

import org.springframework.data.jpa.repository.JpaRepository;

public interface IntegrationRepository extends JpaRepository<IntegrationEntity, Long> {
    /**
     * Ordering by id descending and taking the first row makes the newest match win.
     */
    Optional<IntegrationEntity> findFirstByTypeAndEnabledOrderByIdDesc(String type, Boolean enabled);
}
