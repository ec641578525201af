/*
 * Names the instance and tenant whose security IP groups are queried.
 */
package com.veldevel.odc.service.onlineschemachange.publicloud.request;

import lombok.Getter;
import lombok.Setter;

@Getter
@Setter
public class QueryTenantSecurityIpGroupsRequest extends BaseOcpRequest {
    private String instanceId;
    private String tenantId;
}
