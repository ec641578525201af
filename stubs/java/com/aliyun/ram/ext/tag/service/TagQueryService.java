// Stand-in for the RAM tag SDK, which no registry serves.
package com.aliyun.ram.ext.tag.service;

import com.aliyun.ram.RamException;
import com.aliyun.ram.ext.tag.model.ListTagResourcesRequest;
import com.aliyuncs.tag_inner.model.v20181109.InnerListTagsByResourceIdsResponse.TagResource;

import java.util.List;

public interface TagQueryService {
    List<TagResource> listTagResource(ListTagResourcesRequest request) throws RamException;
}
