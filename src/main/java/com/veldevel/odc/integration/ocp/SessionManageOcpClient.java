/*
 * Builds a per-tenant kill URI and a JSON map body, then hands them to
 * CallerActionOcpClient.exchange, which sends the POST and unwraps the envelope. Each returned
 * item can be turned into a KillSessionResult.
 */
package com.veldevel.odc.integration.ocp;

import com.veldevel.odc.common.util.StringUtils;
import com.veldevel.odc.config.PublicAlibabaCloudProperties;
import com.veldevel.odc.integration.ocp.model.PublicAlibabaCloudResponse;
import com.veldevel.odc.service.db.session.KillSessionResult;

import java.net.URI;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import lombok.Data;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.core.ParameterizedTypeReference;
import org.springframework.http.HttpEntity;
import org.springframework.http.HttpMethod;
import org.springframework.stereotype.Component;
import org.springframework.web.util.UriComponentsBuilder;

/**
 * Kills sessions or queries of a tenant through OCP:
 * POST {ocpUrl}/clusters/{cluster}/tenants/{tenant}/sessions/kill with the session ids, the kill type
 * and a request id. OCP answers one result per session it handled.
 */
@Component
public class SessionManageOcpClient {
    /**
     * The anonymous subclass keeps the full generic type, so the data is read as a list of
     * CloudKillSessionResponse rather than raw maps; one instance is reused.
     */
    private static final ParameterizedTypeReference<PublicAlibabaCloudResponse<List<CloudKillSessionResponse>>> TYPE =
            new ParameterizedTypeReference<PublicAlibabaCloudResponse<List<CloudKillSessionResponse>>>() {};

    @Autowired
    private PublicAlibabaCloudProperties properties;

    @Autowired
    private CallerActionOcpClient callerActionOcpClient;

    public List<CloudKillSessionResponse> killSessionInternal(String clusterName, String tenantName,
            List<Long> sessionIds, String killType) {
        // Each call gets a fresh request id from StringUtils.uuid.
        return killSessionInternal(clusterName, tenantName, sessionIds, killType, StringUtils.uuid());
    }

    public List<CloudKillSessionResponse> killSessionInternal(String clusterName, String tenantName,
            List<Long> sessionIds, String killType, String requestId) {
        // Each name becomes its own encoded segment. Unlike the actions of CallerActionOcpClient,
        // no callerUid query parameter is added.
        URI uri = UriComponentsBuilder.fromHttpUrl(properties.getOcpUrl())
                .pathSegment("clusters", clusterName, "tenants", tenantName, "sessions", "kill")
                .build().encode().toUri();
        Map<String, Object> body = new HashMap<>();
        body.put("sessionIds", sessionIds);
        body.put("killType", killType);
        body.put("requestId", requestId);
        // The description names the kill type and the request id, so a failure message points at
        // this exact request.
        List<CloudKillSessionResponse> data = callerActionOcpClient.exchange(uri, HttpMethod.POST,
                new HttpEntity<>(body), TYPE, "kill " + killType + ", requestId=" + requestId);
        // A successful answer without data becomes an empty list, so callers never get null.
        return data == null ? List.of() : data;
    }
    @Data
    public static class CloudKillSessionResponse {
        private Long sessionId;
        private boolean success;
        private String message;

        /**
         * Maps one OCP result onto the service's KillSessionResult with the same id, flag and
         * message.
         */
        public KillSessionResult toKillSessionResponse() {
            return new KillSessionResult(sessionId, success, message);
        }
    }
}
