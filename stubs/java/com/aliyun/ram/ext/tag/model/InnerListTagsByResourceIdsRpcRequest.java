// Stand-in for the RAM tag SDK, which no registry serves: the inner tag query as an RPC call.
package com.aliyun.ram.ext.tag.model;

import com.alibaba.fastjson.JSON;
import com.aliyun.ram.ext.tag.impl.AbstractTagQueryServiceImpl.ListRequestResourceIdsVisitor;
import com.aliyuncs.RpcAcsRequest;
import com.aliyuncs.tag_inner.model.v20181109.InnerListTagsByResourceIdsResponse;

import java.util.List;

import lombok.Getter;

public class InnerListTagsByResourceIdsRpcRequest extends RpcAcsRequest<InnerListTagsByResourceIdsResponse>
        implements ListRequestResourceIdsVisitor {
    @Getter
    private List<String> resourceIds;

    public InnerListTagsByResourceIdsRpcRequest(String product, String version, String action,
            String locationProduct, String endpointType) {
        super(product, version, action, locationProduct, endpointType);
    }

    @Override
    public void setResourceIds(List<String> resourceIds) {
        this.resourceIds = resourceIds;
        putQueryParameter("ResourceIds", JSON.toJSONString(resourceIds));
    }

    public void setTagOwnerUid(Long tagOwnerUid) {
        putQueryParameter("TagOwnerUid", tagOwnerUid);
    }

    public void setResourceType(String resourceType) {
        putQueryParameter("ResourceType", resourceType);
    }

    @Override
    public Class<InnerListTagsByResourceIdsResponse> getResponseClass() {
        return InnerListTagsByResourceIdsResponse.class;
    }
}
