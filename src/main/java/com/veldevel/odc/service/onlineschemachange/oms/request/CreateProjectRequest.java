package com.veldevel.odc.service.onlineschemachange.oms.request;

import lombok.Data;

/**
 * An OMS project copying one table into its new table between two OMS data sources, run by a worker.
 */
@Data
public class CreateProjectRequest {
    private String name;
    private String sourceEndpointId;
    private String sinkEndpointId;
    private String workerGradeId;
    private String databaseName;
    private String originTableName;
    private String targetTableName;
}
