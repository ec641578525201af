/*
 * Fetches network allow-list data for online schema change by sending named actions through the
 * caller-action client for a given caller uid. Marked primary, so it is injected wherever a
 * WhiteIpsOpenApiService is requested by type and several beans exist.
 */
package com.veldevel.odc.service.onlineschemachange.openapi;

import com.veldevel.odc.core.authority.util.SkipAuthorize;
import com.veldevel.odc.integration.ocp.CallerActionOcpClient;
import com.veldevel.odc.integration.ocp.model.OcpActionEnums;
import com.veldevel.odc.integration.ocp.model.PublicAlibabaCloudResponse;
import com.veldevel.odc.service.onlineschemachange.publicloud.request.QueryTenantSecurityIpGroupsRequest;
import com.veldevel.odc.service.onlineschemachange.publicloud.response.SecurityIpGroupsVO;

import java.util.List;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.annotation.Primary;
import org.springframework.core.ParameterizedTypeReference;
import org.springframework.stereotype.Service;

@Service
@Primary
@SkipAuthorize("odc internal usage")
public class AlibabaCloudWhiteIpsOpenApiService implements WhiteIpsOpenApiService {

    @Autowired
    private CallerActionOcpClient callerActionOCPClient;

    @Override
    public List<String> listOmsWhiteIps(String callUid) {
        // A GET with no body; the action name selects the remote operation, and the anonymous type
        // reference keeps the generic response wrapper type at runtime so the reply can be
        // deserialized into it.
        return callerActionOCPClient.get(OcpActionEnums.LIST_OMS_WHITE_IPS.getName(), callUid,
                new ParameterizedTypeReference<PublicAlibabaCloudResponse<List<String>>>() {});
    }

    @Override
    public List<SecurityIpGroupsVO> listTenantSecurityIpGroups(String callUid,
            QueryTenantSecurityIpGroupsRequest request) {
        // Unlike the IP listing, this sends the request object as a POST body, scoped by the
        // caller uid.
        return callerActionOCPClient.post(OcpActionEnums.DESCRIBE_TENANT_SECURITY_IP_GROUPS.getName(), callUid, request,
                new ParameterizedTypeReference<PublicAlibabaCloudResponse<List<SecurityIpGroupsVO>>>() {});
    }
}
