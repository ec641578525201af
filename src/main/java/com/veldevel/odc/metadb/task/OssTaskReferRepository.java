/*
 * Spring Data JPA access to reference rows, each found by its unique refer key.
 */
package com.veldevel.odc.metadb.task;

import java.util.Optional;

import org.springframework.data.jpa.repository.JpaRepository;

public interface OssTaskReferRepository extends JpaRepository<OssTaskReferEntity, Long> {
    Optional<OssTaskReferEntity> findByReferKey(String referKey);
}
