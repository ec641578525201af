package com.veldevel.odc.service.onlineschemachange.oms.client;

import com.fasterxml.jackson.core.type.TypeReference;
import com.veldevel.odc.service.onlineschemachange.oms.request.OmsApiReturnResult;

import lombok.Data;
import lombok.experimental.Accessors;

/**
 * One OMS call: the action, the request sent as JSON body and the type of the answer.
 */
@Data
@Accessors(chain = true)
public class ClientRequestParams {
    private String action;
    private Object request;
    /**
     * Required by OmsClient, which parses the answer into this type. Its data is what
     * postOmsInterface returns, cast without a check.
     */
    private TypeReference<? extends OmsApiReturnResult<?>> typeReference;
}
