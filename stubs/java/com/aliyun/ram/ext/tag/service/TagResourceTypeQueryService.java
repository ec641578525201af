// Stand-in for the RAM tag SDK, which no registry serves.
package com.aliyun.ram.ext.tag.service;

import com.aliyun.ram.ext.tag.exception.TagAuthException;
import com.aliyuncs.tag_inner.model.v20181109.ListSupportRamTagResourceTypesResponse.RamTagResourceTypesModel;

public interface TagResourceTypeQueryService {
    RamTagResourceTypesModel querySupportRamTagResourceTypes(String regionId, String resourceType, String product)
            throws TagAuthException;
}
