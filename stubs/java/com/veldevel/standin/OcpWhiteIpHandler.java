/*
 * Answers ListOmsWhiteIps with the data's omsWhiteIps and DescribeTenantSecurityIpGroups with the
 * matching tenant's securityIpGroups. Both read under the data lock that OmsHandler also takes,
 * and a missing callerUid matches a tenant of any uid.
 */
package com.veldevel.standin;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.ObjectNode;
import com.sun.net.httpserver.HttpExchange;

/**
 * Stands in for OCP's white-ip calls, /ocp/{Action}?callerUid=...: ListOmsWhiteIps gives omsWhiteIps,
 * DescribeTenantSecurityIpGroups (body instanceId, tenantId) the securityIpGroups of the caller's tenant.
 */
public class OcpWhiteIpHandler implements StandInHandler {

    @Override
    public boolean handle(HttpExchange exchange, StandInState state) throws Exception {
        String path = exchange.getRequestURI().getPath();
        if (!path.matches("/ocp/(ListOmsWhiteIps|DescribeTenantSecurityIpGroups)")) {
            return false;
        }
        byte[] body = StandInState.body(exchange);
        String uid = StandInState.params(exchange, body).get("callerUid");
        JsonNode request = StandInState.MAPPER.readTree(body);
        ObjectNode data = state.getData();
        ObjectNode answer = StandInState.MAPPER.createObjectNode().put("success", true);
        synchronized (data) {
            if (path.endsWith("ListOmsWhiteIps")) {
                answer.set("data", data.withArray("omsWhiteIps"));
            } else {
                ObjectNode tenant = OmsHandler.tenant(data, uid, request.path("instanceId").asText(),
                        request.path("tenantId").asText());
                if (tenant != null) {
                    answer.set("data", tenant.withArray("securityIpGroups"));
                } else {
                    answer.put("success", false).put("errorCode", "NotFound").put("errorMessage", "No such tenant");
                }
            }
            StandInState.respondJson(exchange, 200, answer);
        }
        return true;
    }
}
