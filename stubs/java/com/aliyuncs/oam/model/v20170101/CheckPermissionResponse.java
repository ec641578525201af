// Stand-in for the OAM SDK model, which no registry serves: Data tells whether the permission is granted.
package com.aliyuncs.oam.model.v20170101;

import com.aliyun.ram.ext.tag.util.JsonAcsResponse;

import lombok.Getter;
import lombok.Setter;

@Getter
@Setter
public class CheckPermissionResponse extends JsonAcsResponse {
    private Boolean data;
}
