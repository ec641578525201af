package com.veldevel.odc.metadb.flow;

import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.Table;

import lombok.Data;

/**
 * A result file of a flow instance, kept as an object of the cloud bucket.
 */
@Data
@Entity
@Table(name = "flow_result_file")
public class FlowResultFileEntity {
    @Id
    @GeneratedValue(strategy = GenerationType.IDENTITY)
    private Long id;
    private Long flowInstanceId;
    private String fileName;
    /**
     * fileName and objectName are separate columns, so the bucket object's name need not match the
     * file's name.
     */
    private String objectName;
}
