// Stand-in for the RAM tag SDK, which no registry serves: the query with the strong-consistency action.
package com.aliyun.ram.ext.tag.impl;

import com.aliyun.ram.ext.tag.TagAuthBuilder;
import com.aliyun.ram.ext.tag.exception.TagAuthException;
import com.aliyun.ram.ext.tag.model.InnerListTagsByResourceIdsRpcRequest;
import com.aliyun.ram.ext.tag.model.ListTagResourcesRequest;
import com.aliyuncs.exceptions.ClientException;
import com.aliyuncs.tag_inner.model.v20181109.InnerListTagsByResourceIdsResponse.TagResource;

import java.util.List;

public class TagStrongServiceImpl extends AbstractTagQueryServiceImpl {
    private final TagAuthBuilder builder;

    public TagStrongServiceImpl(TagAuthBuilder tagAuthBuilder) {
        super(tagAuthBuilder);
        this.builder = tagAuthBuilder;
    }

    @Override
    protected List<TagResource> doRequest(ListTagResourcesRequest request) throws TagAuthException, ClientException {
        InnerListTagsByResourceIdsRpcRequest rpcRequest = new InnerListTagsByResourceIdsRpcRequest(
                builder.getProduct(), builder.getVersion(), builder.getStrongAction(), builder.getProduct(),
                builder.getEndpointType());
        rpcRequest.setSysRegionId(request.getSysRegionId());
        rpcRequest.setTagOwnerUid(request.getTagOwnerUid());
        rpcRequest.setResourceType(request.getResourceType());
        return listTagResourceFormServer(rpcRequest, request.getResourceIds(), rpcRequest);
    }
}
