/*
 * Caller identity for a public cloud call; bean validation requires callerUid, callerType and
 * customerId, while the other three fields may stay null.
 */
package com.veldevel.odc.integration.ocp.model;

import com.veldevel.odc.service.iam.auth.PublicAlibabaCloudRequestFactory;
import com.veldevel.odc.service.iam.model.PublicAlibabaCloudCallerType;

import javax.servlet.http.HttpServletRequest;
import javax.validation.constraints.NotBlank;
import javax.validation.constraints.NotNull;

import lombok.Getter;
import lombok.NonNull;
import lombok.Setter;
import lombok.ToString;

@Getter
@Setter
@ToString
public class PublicAlibabaCloudRequest {

    @NotBlank
    private String callerUid;
    @NotNull
    private PublicAlibabaCloudCallerType callerType;
    @NotBlank
    private String customerId;
    private String requestId;
    private String callerBid;
    private String stsRoleName;

    public static PublicAlibabaCloudRequest valueFrom(@NonNull HttpServletRequest request) {
        PublicAlibabaCloudRequestFactory factory = new PublicAlibabaCloudRequestFactory();
        return factory.generateRequest(request);
    }

}
