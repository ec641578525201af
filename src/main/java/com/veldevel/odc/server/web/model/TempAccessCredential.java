/*
 * Deprecated holder for a temporary access credential, filled from an Alibaba Cloud STS AssumeRole
 * response.
 */
package com.veldevel.odc.server.web.model;

import com.aliyuncs.sts.model.v20150401.AssumeRoleResponse;

import lombok.Getter;
import lombok.NonNull;
import lombok.Setter;

@Getter
@Setter
@Deprecated
public class TempAccessCredential {

    private String expiration;
    private String accessKeyId;
    private String accessKeySecret;
    private String token;


    /**
     * Copies the key id, key secret, expiration and security token, storing the last as token; a
     * null response is rejected by Lombok's NonNull check.
     */
    public static TempAccessCredential of(@NonNull AssumeRoleResponse response) {
        TempAccessCredential model = new TempAccessCredential();
        model.setAccessKeySecret(response.getCredentials().getAccessKeySecret());
        model.setAccessKeyId(response.getCredentials().getAccessKeyId());
        model.setExpiration(response.getCredentials().getExpiration());
        model.setToken(response.getCredentials().getSecurityToken());
        return model;
    }
}
