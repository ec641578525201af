// Stand-in for the RAM tag SDK, which no registry serves: the inner tag query as a ROA call (GET /{action}).
package com.aliyun.ram.ext.tag.model;

import com.alibaba.fastjson.JSON;
import com.aliyuncs.RoaAcsRequest;
import com.aliyuncs.tag_inner.model.v20181109.InnerListTagsByResourceIdsResponse;

import java.util.List;

import lombok.Getter;

public class InnerListTagsByResourceIdsRoaRequest extends RoaAcsRequest<InnerListTagsByResourceIdsResponse> {
    @Getter
    private List<String> resourceIds;

    public InnerListTagsByResourceIdsRoaRequest(String product, String version, String action,
            String locationProduct, String endpointType) {
        super(product, version, action, locationProduct, endpointType);
        setUriPattern("/" + action);
        putQueryParameter("Action", action);
    }

    public void setResourceIds(List<String> resourceIds) {
        this.resourceIds = resourceIds;
        putQueryParameter("ResourceIds", JSON.toJSONString(resourceIds));
    }

    public void setTagOwnerUid(Long tagOwnerUid) {
        putQueryParameter("TagOwnerUid", tagOwnerUid);
    }

    @Override
    public Class<InnerListTagsByResourceIdsResponse> getResponseClass() {
        return InnerListTagsByResourceIdsResponse.class;
    }
}
