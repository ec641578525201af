/*
 * Sends one OMS action as an HTTP POST and unwraps the answer's envelope. The raw body is parsed
 * with the caller's type reference. A parse that yields null becomes an UNKNOWN_ERROR OmsException
 * carrying the raw answer. A failed envelope is logged and thrown as OmsException, and a
 * successful one yields its data.
 */
package com.veldevel.odc.service.onlineschemachange.oms.client;

import com.veldevel.odc.common.json.JsonUtils;
import com.veldevel.odc.core.shared.PreConditions;
import com.veldevel.odc.service.onlineschemachange.oms.exception.OmsException;
import com.veldevel.odc.service.onlineschemachange.oms.request.OmsApiReturnResult;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.stereotype.Component;
import org.springframework.web.client.RestTemplate;

/**
 * Posts a request to {odc.osc.oms.url}/{action} and answers the data of the OmsApiReturnResult; an
 * unsuccessful answer throws OmsException with its error code and message.
 */
@Component
public class OmsClient {
    private static final Logger log = LoggerFactory.getLogger(OmsClient.class);

    private final RestTemplate restTemplate = new RestTemplate();

    @Value("${odc.osc.oms.url}")
    private String omsUrl;

    @SuppressWarnings("unchecked")
    public <T> T postOmsInterface(ClientRequestParams params) {
        PreConditions.notBlank(params.getAction(), "action");
        PreConditions.notNull(params.getTypeReference(), "typeReference");
        // The answer is taken as a String so the generic type reference below can parse it with
        // the data's real type, e.g. String for OmsApiReturnResult<String>.
        String answer = restTemplate.postForObject(omsUrl + "/" + params.getAction(), params.getRequest(),
                String.class);
        OmsApiReturnResult<?> result = JsonUtils.fromJson(answer, params.getTypeReference());
        if (result == null) {
            throw new OmsException("UNKNOWN_ERROR", "Unreadable OMS answer: " + answer);
        }
        if (!result.isSuccess()) {
            log.warn("OMS call failed, action={}, errorCode={}, errorMessage={}", params.getAction(),
                    result.getErrorCode(), result.getErrorMessage());
            throw new OmsException(result.getErrorCode(), result.getErrorMessage());
        }
        // Unchecked cast: the caller's T must match the data type of its type reference, or a
        // ClassCastException appears where the result is assigned.
        return (T) result.getData();
    }
}
