package com.veldevel.odc.metadb.script;

import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.Table;

import lombok.Data;

/**
 * A script: an object of a personal script bucket and the start of its text.
 */
@Data
@Entity
@Table(name = "script_meta")
public class ScriptMetaEntity {
    @Id
    @GeneratedValue(strategy = GenerationType.IDENTITY)
    private Long id;
    private String objectId;
    private String objectName;
    private String bucketName;
    private Long creatorId;
    private Long contentLength;
    /**
     * Holds only the start of the text; the full text lives in the bucket object named by
     * objectId.
     */
    private String contentAbstract;
}
