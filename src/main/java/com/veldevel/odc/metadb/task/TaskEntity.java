/*
 * Maps a row of task_task: an identity key plus the executor and submitter stored as JSON text.
 */
package com.veldevel.odc.metadb.task;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.Table;

import lombok.Data;

/**
 * A task; executor and submitter hold the JSON of an ExecutorInfo.
 */
@Data
@Entity
@Table(name = "task_task")
public class TaskEntity {
    @Id
    @GeneratedValue(strategy = GenerationType.IDENTITY)
    private Long id;
    /**
     * Each column holds at most 1024 characters, so the serialized JSON must fit that length.
     */
    @Column(length = 1024)
    private String executor;
    @Column(length = 1024)
    private String submitter;
}
