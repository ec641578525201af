// Stand-in for the tag_inner SDK model, which no registry serves.
package com.aliyuncs.tag_inner.model.v20181109;

import com.aliyun.ram.ext.tag.util.JsonAcsResponse;

import java.util.List;

import lombok.Data;
import lombok.Getter;
import lombok.Setter;

@Getter
@Setter
public class InnerListTagsByResourceIdsResponse extends JsonAcsResponse {
    private List<TagResource> tagResources;

    @Data
    public static class TagResource {
        private String resourceId;
        private String resourceType;
        private String tagKey;
        private String tagValue;
    }
}
