package com.veldevel.odc.server.web.model;

import com.veldevel.odc.integration.ocp.model.PublicAlibabaCloudRequest;

import org.springframework.http.HttpMethod;

import lombok.Getter;
import lombok.Setter;
import lombok.ToString;

/**
 * What the cloud gateway sends to the generic endpoint: the caller, and the call of this server's
 * own API that it stands for.
 */
@Getter
@Setter
@ToString(callSuper = true)
public class GenericRequest extends PublicAlibabaCloudRequest {
    private String realHttpUri;
    private HttpMethod realHttpMethod;
    private String realRequestBody;

    /**
     * Copies only the caller fields into a plain base request; the three real* fields are left
     * out.
     */
    public PublicAlibabaCloudRequest toBaseRequest() {
        PublicAlibabaCloudRequest request = new PublicAlibabaCloudRequest();
        request.setCallerUid(getCallerUid());
        request.setCallerType(getCallerType());
        request.setCustomerId(getCustomerId());
        request.setRequestId(getRequestId());
        request.setCallerBid(getCallerBid());
        request.setStsRoleName(getStsRoleName());
        return request;
    }
}
