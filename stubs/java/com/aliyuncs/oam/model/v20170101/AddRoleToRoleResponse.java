// Stand-in for the OAM SDK model, which no registry serves: the answer of AddRoleToRole (its RequestId).
package com.aliyuncs.oam.model.v20170101;

import com.aliyun.ram.ext.tag.util.JsonAcsResponse;

public class AddRoleToRoleResponse extends JsonAcsResponse {
}
