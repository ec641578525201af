/*
 * Spring Data JPA access to script metadata, listing every script held in one bucket.
 */
package com.veldevel.odc.metadb.script;

import java.util.List;

import org.springframework.data.jpa.repository.JpaRepository;

public interface ScriptMetaRepository extends JpaRepository<ScriptMetaEntity, Long> {
    List<ScriptMetaEntity> findByBucketName(String bucketName);
}
