// Stand-in for the tag_inner SDK model, which no registry serves.
package com.aliyuncs.tag_inner.model.v20181109;

import com.aliyuncs.RpcAcsRequest;

import lombok.Getter;

public class ListSupportRamTagResourceTypesRequest extends RpcAcsRequest<ListSupportRamTagResourceTypesResponse> {
    @Getter
    private String nextToken;

    public ListSupportRamTagResourceTypesRequest() {
        super("Tag", "2018-11-09", "ListSupportRamTagResourceTypes");
    }

    public void setNextToken(String nextToken) {
        this.nextToken = nextToken;
        putQueryParameter("NextToken", nextToken);
    }

    @Override
    public Class<ListSupportRamTagResourceTypesResponse> getResponseClass() {
        return ListSupportRamTagResourceTypesResponse.class;
    }
}
