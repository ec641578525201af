package com.veldevel.odc.service.onlineschemachange.oms.openapi;

import com.fasterxml.jackson.core.type.TypeReference;
import com.veldevel.odc.core.authority.util.SkipAuthorize;
import com.veldevel.odc.service.onlineschemachange.oms.client.ClientRequestParams;
import com.veldevel.odc.service.onlineschemachange.oms.client.OmsClient;
import com.veldevel.odc.service.onlineschemachange.oms.request.CreateProjectRequest;
import com.veldevel.odc.service.onlineschemachange.oms.request.OmsApiReturnResult;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
@SkipAuthorize("odc internal usage")
public class ProjectOpenApiServiceImpl implements ProjectOpenApiService {

    @Autowired
    private OmsClient omsClient;

    @Override
    public String createProject(CreateProjectRequest request) {
        return omsClient.postOmsInterface(new ClientRequestParams().setRequest(request)
                .setAction("CreateProject")
                .setTypeReference(new TypeReference<OmsApiReturnResult<String>>() {}));
    }
}
