/*
 * Spring Data JPA access to stored objects. One object is found by bucket name plus objectId.
 */
package com.veldevel.odc.metadb.objectstorage;

import java.util.Optional;

import org.springframework.data.jpa.repository.JpaRepository;

public interface StorageObjectRepository extends JpaRepository<StorageObjectEntity, Long> {
    Optional<StorageObjectEntity> findByBucketNameAndObjectId(String bucketName, String objectId);
}
