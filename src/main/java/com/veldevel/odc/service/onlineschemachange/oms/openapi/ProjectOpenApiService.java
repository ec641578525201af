package com.veldevel.odc.service.onlineschemachange.oms.openapi;

import com.veldevel.odc.service.onlineschemachange.oms.request.CreateProjectRequest;

public interface ProjectOpenApiService {
    /**
     * Returns the id of the created OMS project.
     */
    String createProject(CreateProjectRequest request);
}
