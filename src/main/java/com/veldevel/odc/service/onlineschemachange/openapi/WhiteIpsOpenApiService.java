/*
 * Declares the calls that list the data-transfer service's allow-list IPs and a tenant's security
 * IP groups, each made on behalf of a caller uid.
 */
package com.veldevel.odc.service.onlineschemachange.openapi;

import com.veldevel.odc.service.onlineschemachange.publicloud.request.QueryTenantSecurityIpGroupsRequest;
import com.veldevel.odc.service.onlineschemachange.publicloud.response.SecurityIpGroupsVO;

import java.util.List;

public interface WhiteIpsOpenApiService {
    List<String> listOmsWhiteIps(String callUid);

    List<SecurityIpGroupsVO> listTenantSecurityIpGroups(String callUid, QueryTenantSecurityIpGroupsRequest request);
}
