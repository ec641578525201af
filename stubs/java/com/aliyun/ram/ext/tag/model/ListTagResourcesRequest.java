// Stand-in for the RAM tag SDK, which no registry serves: a query of the tags of resources.
package com.aliyun.ram.ext.tag.model;

import java.util.List;
import java.util.stream.Collectors;

import lombok.Data;
import lombok.Value;

@Data
public class ListTagResourcesRequest {
    private List<String> resourceIds;
    private Long tagOwnerUid;
    private String resourceType;
    private String sysRegionId;

    public List<RequestKey> getKeys() {
        return resourceIds.stream().map(id -> new RequestKey(id, tagOwnerUid, resourceType, sysRegionId))
                .collect(Collectors.toList());
    }

    @Value
    public static class RequestKey {
        String resourceId;
        Long tagOwnerUid;
        String resourceType;
        String regionId;
    }
}
