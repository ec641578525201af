package com.veldevel.odc.metadb.task;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.Table;

import lombok.Data;

/**
 * Maps a task id or a stored import file name to the object of the cloud bucket it belongs to.
 */
@Data
@Entity
@Table(name = "oss_task_refer")
public class OssTaskReferEntity {
    @Id
    @GeneratedValue(strategy = GenerationType.IDENTITY)
    private Long id;
    /**
     * Task ids and import file names share this one unique key space, so each key maps to exactly
     * one object.
     */
    @Column(unique = true, nullable = false)
    private String referKey;
    private String objectName;
}
