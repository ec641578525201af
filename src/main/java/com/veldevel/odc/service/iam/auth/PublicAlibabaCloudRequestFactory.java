package com.veldevel.odc.service.iam.auth;

import com.veldevel.odc.common.json.JsonUtils;
import com.veldevel.odc.integration.ocp.model.PublicAlibabaCloudRequest;
import com.veldevel.odc.server.web.controller.cloud.PublicAlibabaCloudGenericController;
import com.veldevel.odc.service.iam.model.PublicAlibabaCloudCallerType;

import javax.servlet.http.HttpServletRequest;

import org.apache.commons.lang3.StringUtils;

/**
 * Reads the caller of a request: from the header that the generic controller adds when it forwards
 * a gateway call, else from the gateway's request parameters.
 */
public class PublicAlibabaCloudRequestFactory {

    // null without caller or with an unreadable header; an unknown type parameter leaves it null
    public PublicAlibabaCloudRequest generateRequest(HttpServletRequest request) {
        // The forwarded header wins over any request parameters.
        String json = request.getHeader(PublicAlibabaCloudGenericController.INTERNAL_BASE_REQUEST_JSON_HEADER);
        if (StringUtils.isNotEmpty(json)) {
            return JsonUtils.fromJson(json, PublicAlibabaCloudRequest.class);
        }
        // Only callerUid decides whether a caller exists; the other parameters may each stay null.
        if (request.getParameter("callerUid") == null) {
            return null;
        }
        PublicAlibabaCloudRequest cloudRequest = new PublicAlibabaCloudRequest();
        cloudRequest.setCallerUid(request.getParameter("callerUid"));
        cloudRequest.setCustomerId(request.getParameter("customerId"));
        cloudRequest.setRequestId(request.getParameter("requestId"));
        cloudRequest.setCallerBid(request.getParameter("callerBid"));
        cloudRequest.setStsRoleName(request.getParameter("stsRoleName"));
        String callerType = request.getParameter("callerType");
        // An unknown type value leaves callerType null, which the filter then refuses as
        // unsupported.
        try {
            cloudRequest.setCallerType(callerType == null ? null : PublicAlibabaCloudCallerType.valueFrom(callerType));
        } catch (IllegalArgumentException e) {
            cloudRequest.setCallerType(null);
        }
        return cloudRequest;
    }

}
