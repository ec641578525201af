package com.veldevel.odc.service.onlineschemachange.oms.request;

import lombok.Data;

/**
 * An OMS project between two OMS data sources, run by a worker.
 */
@Data
public class CreateProjectRequest {
    /**
     * BaseCreateOmsProjectValve sets source and sink to the same data source id.
     */
    private String sourceEndpointId;
    private String sinkEndpointId;
    private String workerGradeId;
}
