package com.veldevel.odc.service.onlineschemachange.oms.openapi;

import com.veldevel.odc.service.onlineschemachange.oms.request.CreateOceanBaseDataSourceRequest;

/**
 * The implementation goes through OmsClient, so a failed creation throws OmsException.
 */
public interface DataSourceOpenApiService {
    /**
     * Returns the id of the created OMS data source.
     */
    String createOceanBaseDataSource(CreateOceanBaseDataSourceRequest request);
}
