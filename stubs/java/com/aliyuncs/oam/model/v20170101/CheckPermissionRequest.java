// Stand-in for the OAM SDK model, which no registry serves.
package com.aliyuncs.oam.model.v20170101;

import com.aliyuncs.RpcAcsRequest;

public class CheckPermissionRequest extends RpcAcsRequest<CheckPermissionResponse> {

    public CheckPermissionRequest() {
        super("Oam", "2017-01-01", "CheckPermission");
    }

    public void setResource(String resource) {
        putQueryParameter("Resource", resource);
    }

    public void setActionField(String actionField) {
        putQueryParameter("ActionField", actionField);
    }

    public void setAliUid(Long aliUid) {
        putQueryParameter("AliUid", aliUid);
    }

    @Override
    public Class<CheckPermissionResponse> getResponseClass() {
        return CheckPermissionResponse.class;
    }
}
