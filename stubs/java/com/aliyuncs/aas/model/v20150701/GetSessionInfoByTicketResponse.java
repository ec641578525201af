// Stand-in for the AAS SDK model, which no registry serves: the session info is a JSON string.
package com.aliyuncs.aas.model.v20150701;

import com.aliyun.ram.ext.tag.util.JsonAcsResponse;

import lombok.Getter;
import lombok.Setter;

@Getter
@Setter
public class GetSessionInfoByTicketResponse extends JsonAcsResponse {
    private String sessionInfo;
}
