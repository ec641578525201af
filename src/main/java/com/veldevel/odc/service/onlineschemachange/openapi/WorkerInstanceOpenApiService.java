/*
 * Declares the call that lists worker instances for a given request, returning their response
 * records.
 */
package com.veldevel.odc.service.onlineschemachange.openapi;

import com.veldevel.odc.service.onlineschemachange.publicloud.request.ListWorkerInstancesRequest;
import com.veldevel.odc.service.onlineschemachange.publicloud.response.WorkerInstanceResponse;

import java.util.List;

public interface WorkerInstanceOpenApiService {
    List<WorkerInstanceResponse> listWorkerInstances(ListWorkerInstancesRequest request);
}
