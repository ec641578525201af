/*
 * Spring Data JPA access to storage buckets, found by their unique name.
 */
package com.veldevel.odc.metadb.objectstorage;

import java.util.Optional;

import org.springframework.data.jpa.repository.JpaRepository;

public interface BucketRepository extends JpaRepository<BucketEntity, Long> {
    Optional<BucketEntity> findByName(String name);
}
