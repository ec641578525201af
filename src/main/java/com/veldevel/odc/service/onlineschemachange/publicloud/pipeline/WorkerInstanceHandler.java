/*
 * Looks up the worker instances listed for a uid through WorkerInstanceOpenApiService. It returns
 * the first entry, or an empty Optional when there are none. No result is cached, so each call
 * issues a new listing request.
 */
package com.veldevel.odc.service.onlineschemachange.publicloud.pipeline;

import com.veldevel.odc.service.onlineschemachange.openapi.WorkerInstanceOpenApiService;
import com.veldevel.odc.service.onlineschemachange.publicloud.request.ListWorkerInstancesRequest;
import com.veldevel.odc.service.onlineschemachange.publicloud.response.WorkerInstanceResponse;

import java.util.List;
import java.util.Optional;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.util.CollectionUtils;

public class WorkerInstanceHandler {

    private static final Logger log = LoggerFactory.getLogger(WorkerInstanceHandler.class);

    private final WorkerInstanceOpenApiService workerInstanceOpenApiService;

    public WorkerInstanceHandler(WorkerInstanceOpenApiService workerInstanceOpenApiService) {
        this.workerInstanceOpenApiService = workerInstanceOpenApiService;
    }

    public Optional<WorkerInstanceResponse> getIdeaWorkerInstance(String uid) {
        ListWorkerInstancesRequest listWorkerInstancesRequest = new ListWorkerInstancesRequest();
        listWorkerInstancesRequest.setUid(uid);
        List<WorkerInstanceResponse> workerInstanceResponses =
                workerInstanceOpenApiService.listWorkerInstances(listWorkerInstancesRequest);
        // CollectionUtils.isEmpty treats null as empty, so a null reply from the service also
        // yields an empty Optional. When several instances are returned, the service's list order
        // decides which one is chosen.
        return CollectionUtils.isEmpty(workerInstanceResponses)
                ? Optional.empty()
                : Optional.of(workerInstanceResponses.get(0));
    }
}
