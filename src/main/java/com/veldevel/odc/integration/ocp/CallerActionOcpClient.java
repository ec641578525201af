/*
 * Wraps a RestTemplate for OCP calls. The get and post methods build the action URI and delegate
 * to exchange, which unwraps the response envelope into its data or throws. SessionManageOcpClient
 * also calls exchange directly with its own URI.
 */
package com.veldevel.odc.integration.ocp;

import com.veldevel.odc.config.PublicAlibabaCloudProperties;
import com.veldevel.odc.core.shared.constant.ErrorCodes;
import com.veldevel.odc.core.shared.exception.ExternalServiceError;
import com.veldevel.odc.integration.ocp.model.PublicAlibabaCloudResponse;

import java.net.URI;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.core.ParameterizedTypeReference;
import org.springframework.http.HttpEntity;
import org.springframework.http.HttpMethod;
import org.springframework.stereotype.Component;
import org.springframework.web.client.RestClientException;
import org.springframework.web.client.RestTemplate;
import org.springframework.web.util.UriComponentsBuilder;

/**
 * Calls an OCP action on behalf of a caller: {ocpUrl}/{action}?callerUid={uid}, answering the data of
 * the {@link PublicAlibabaCloudResponse} envelope; a failed call throws ExternalServiceError.
 */
@Component
public class CallerActionOcpClient {
    private static final Logger log = LoggerFactory.getLogger(CallerActionOcpClient.class);

    @Autowired
    private PublicAlibabaCloudProperties properties;

    @Autowired
    private RestTemplate ocpRestTemplate;

    public <T> T get(String action, String callUid,
            ParameterizedTypeReference<PublicAlibabaCloudResponse<T>> typeReference) {
        // No entity is passed, so the GET carries no body.
        return exchange(actionUri(action, callUid), HttpMethod.GET, null, typeReference, action);
    }

    public <T> T post(String action, String callUid, Object request,
            ParameterizedTypeReference<PublicAlibabaCloudResponse<T>> typeReference) {
        // The request object becomes the body, serialized by the template's message converters.
        return exchange(actionUri(action, callUid), HttpMethod.POST, new HttpEntity<>(request), typeReference,
                action);
    }

    /**
     * Sends one OCP request and answers the data of its envelope; a transport error, an empty answer or
     * an unsuccessful one throws ExternalServiceError naming {@code what}.
     */
    <T> T exchange(URI uri, HttpMethod method, HttpEntity<?> entity,
            ParameterizedTypeReference<PublicAlibabaCloudResponse<T>> type, String what) {
        PublicAlibabaCloudResponse<T> response;
        try {
            // getBody() can be null, for example on an empty response; the check below handles
            // that.
            response = ocpRestTemplate.exchange(uri, method, entity, type).getBody();
        } catch (RestClientException e) {
            throw new ExternalServiceError(ErrorCodes.ExternalServiceError,
                    "OCP " + what + " failed: " + e.getMessage(), e);
        }
        // An answer whose success flag is false is refused even when the HTTP status was 200.
        if (response == null || !response.isSuccess()) {
            String reason = response == null ? "empty answer"
                    : response.getErrorCode() + ", " + response.getErrorMessage();
            // Logged before the throw so the OCP error code and message stay on record with the
            // URI.
            log.warn("OCP call failed, uri={}, what={}, reason={}", uri, what, reason);
            throw new ExternalServiceError(ErrorCodes.ExternalServiceError, "OCP " + what + " failed: " + reason);
        }
        // Can still be null for a successful answer without data; callers handle that, as
        // killSessionInternal does.
        return response.getData();
    }

    private URI actionUri(String action, String callUid) {
        // encode() percent-encodes the action segment and callerUid, e.g. a uid "a b" becomes
        // a%20b; fromHttpUrl throws IllegalArgumentException if ocpUrl is not an HTTP URL.
        return UriComponentsBuilder.fromHttpUrl(properties.getOcpUrl()).pathSegment(action)
                .queryParam("callerUid", callUid).build().encode().toUri();
    }
}
