package com.veldevel.odc.metadb.objectstorage;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.Lob;
import javax.persistence.Table;

import lombok.Data;

/**
 * An object of the server's own object storage with its content; objectId is unique in its bucket.
 */
@Data
@Entity
@Table(name = "objectstorage_object")
public class StorageObjectEntity {
    @Id
    @GeneratedValue(strategy = GenerationType.IDENTITY)
    private Long id;
    private String objectId;
    private String bucketName;
    private String objectName;
    private Long creatorId;
    private Long totalLength;
    /**
     * The whole content sits in one LONGBLOB column and is read into a byte array together with
     * the entity.
     */
    @Lob
    @Column(columnDefinition = "LONGBLOB")
    private byte[] content;
}
