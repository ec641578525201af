// Stand-in for the AAS SDK model, which no registry serves.
package com.aliyuncs.aas.model.v20150701;

import com.aliyun.ram.ext.tag.util.JsonAcsResponse;

import lombok.Data;
import lombok.Getter;
import lombok.Setter;

@Getter
@Setter
public class ImportAccessKeyForAccountResponse extends JsonAcsResponse {
    private AccessKey accessKey;

    @Data
    public static class AccessKey {
        private String accessKeyId;
    }
}
