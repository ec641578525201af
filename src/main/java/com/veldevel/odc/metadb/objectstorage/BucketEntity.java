package com.veldevel.odc.metadb.objectstorage;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.Table;

import lombok.Data;

/**
 * A bucket of the server's own object storage, e.g. a user's personal script bucket.
 */
@Data
@Entity
@Table(name = "objectstorage_bucket")
public class BucketEntity {
    @Id
    @GeneratedValue(strategy = GenerationType.IDENTITY)
    private Long id;
    /**
     * Names are unique and required, so findByName finds at most one and inserting a duplicate
     * name fails.
     */
    @Column(unique = true, nullable = false)
    private String name;
    private Long creatorId;
}
