/*
 * Lists worker instances by sending a request through the OMS client under a fixed action name.
 * The constructor takes the client, and one call builds the request parameters and posts them.
 */
package com.veldevel.odc.service.onlineschemachange.openapi;

import com.fasterxml.jackson.core.type.TypeReference;
import com.veldevel.odc.service.onlineschemachange.oms.client.ClientRequestParams;
import com.veldevel.odc.service.onlineschemachange.oms.client.OmsClient;
import com.veldevel.odc.service.onlineschemachange.oms.request.OmsApiReturnResult;
import com.veldevel.odc.service.onlineschemachange.publicloud.request.ListWorkerInstancesRequest;
import com.veldevel.odc.service.onlineschemachange.publicloud.response.WorkerInstanceResponse;

import java.util.List;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
public class WorkerInstanceOpenApiServiceImpl implements WorkerInstanceOpenApiService {

    private final OmsClient omsClient;

    /**
     * The client is injected through the constructor, so the field can stay final.
     */
    public WorkerInstanceOpenApiServiceImpl(@Autowired OmsClient omsClient) {
        this.omsClient = omsClient;
    }

    @Override
    public List<WorkerInstanceResponse> listWorkerInstances(ListWorkerInstancesRequest request) {
        // Each setter returns the params object, which lets the three settings chain; the action
        // string selects the remote operation.
        ClientRequestParams params = new ClientRequestParams()
                .setRequest(request)
                .setAction("ListWorkerInstances")
                .setTypeReference(new TypeReference<OmsApiReturnResult<List<WorkerInstanceResponse>>>() {});
        return omsClient.postOmsInterface(params);
    }
}
