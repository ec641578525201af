// Stand-in for the AAS SDK model, which no registry serves.
package com.aliyuncs.aas.model.v20150701;

import com.aliyuncs.RpcAcsRequest;

public class GetSessionInfoByTicketRequest extends RpcAcsRequest<GetSessionInfoByTicketResponse> {

    public GetSessionInfoByTicketRequest() {
        super("Aas", "2015-07-01", "GetSessionInfoByTicket");
    }

    public void setTicket(String ticket) {
        putQueryParameter("Ticket", ticket);
    }

    public void setSource(String source) {
        putQueryParameter("Source", source);
    }

    @Override
    public Class<GetSessionInfoByTicketResponse> getResponseClass() {
        return GetSessionInfoByTicketResponse.class;
    }
}
