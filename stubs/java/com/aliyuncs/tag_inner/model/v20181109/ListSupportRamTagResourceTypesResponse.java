// Stand-in for the tag_inner SDK model, which no registry serves.
package com.aliyuncs.tag_inner.model.v20181109;

import com.aliyun.ram.ext.tag.util.JsonAcsResponse;

import java.util.List;

import lombok.Data;
import lombok.Getter;
import lombok.Setter;

@Getter
@Setter
public class ListSupportRamTagResourceTypesResponse extends JsonAcsResponse {
    private String nextToken;
    private List<RamTagResourceTypesModel> ramTagResourceTypesModels;

    @Data
    public static class RamTagResourceTypesModel {
        private String ramProduct;
        private String tagProduct;
        private String ramResourceType;
        private String tagResourceType;
    }
}
