/*
 * Serves worker lists, projects and OceanBase data sources from the shared data under its lock. A
 * data source is refused until holdsOmsIps finds every omsWhiteIp in the tenant's ob_oms group.
 * Each check lowers obOmsAddedAfterCalls, and the check that brings it to exactly 0 appends the
 * IPs, so with 2 the first attempt fails and the second succeeds. Ids are the prefix plus the list
 * size plus one, so the first data source is "ds-1".
 */
package com.veldevel.standin;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.ObjectNode;
import com.sun.net.httpserver.HttpExchange;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Stands in for OMS, POST /oms/{Action}. A data source is refused until the uid's tenant's ob_oms group
 * holds all omsWhiteIps (they join when the tenant's obOmsAddedAfterCalls counts down to 0).
 */
public class OmsHandler implements StandInHandler {

    @Override
    public boolean handle(HttpExchange exchange, StandInState state) throws Exception {
        String path = exchange.getRequestURI().getPath();
        if (!path.matches("/oms/(ListWorkerInstances|CreateOceanBaseDataSource|CreateProject)")) {
            return false;
        }
        ObjectNode request = (ObjectNode) StandInState.MAPPER.readTree(StandInState.body(exchange));
        String uid = request.path("uid").asText();
        ObjectNode data = state.getData();
        ObjectNode answer = StandInState.MAPPER.createObjectNode();
        synchronized (data) {
            if (path.endsWith("ListWorkerInstances")) {
                answer.set("data", data.with("workerInstances").withArray(uid));
            } else if (path.endsWith("CreateProject")) {
                answer.put("data", record(data.withArray("omsProjects"), "np-", request));
            } else {
                ObjectNode tenant = tenant(data, uid, request.path("cluster").asText(),
                        request.path("tenant").asText());
                if (tenant == null) {
                    answer.put("errorCode", "NOT_FOUND").put("errorMessage", "No such tenant");
                } else if (!holdsOmsIps(data, tenant)) {
                    answer.put("errorCode", "PARAM_ERROR").put("errorMessage", "Connectivity test failed");
                } else {
                    answer.put("data", record(data.withArray("omsDataSources"), "ds-", request));
                }
            }
            StandInState.respondJson(exchange, 200, answer.put("success", !answer.has("errorCode")));
        }
        return true;
    }

    /**
     * The data's tenant entry of this instance and tenant id, and of this uid unless uid is null; the
     * caller holds the data's lock.
     */
    static ObjectNode tenant(ObjectNode data, String uid, String instanceId, String tenantId) {
        for (JsonNode t : data.withArray("tenants")) {
            if ((uid == null || t.path("uid").asText().equals(uid)) && t.path("instanceId").asText().equals(instanceId)
                    && t.path("tenantId").asText().equals(tenantId)) {
                return (ObjectNode) t;
            }
        }
        return null;
    }

    private static boolean holdsOmsIps(ObjectNode data, ObjectNode tenant) {
        List<String> omsIps = new ArrayList<>();
        data.withArray("omsWhiteIps").forEach(ip -> omsIps.add(ip.asText()));
        for (JsonNode group : tenant.withArray("securityIpGroups")) {
            if (group.path("securityIpGroupName").asText().equals("ob_oms")) {
                String ips = group.path("securityIps").asText();
                if (tenant.has("obOmsAddedAfterCalls")) {
                    int callsLeft = tenant.path("obOmsAddedAfterCalls").asInt() - 1;
                    tenant.put("obOmsAddedAfterCalls", Math.max(callsLeft, 0));
                    if (callsLeft == 0) {
                        ips = ips + "," + String.join(",", omsIps);
                        ((ObjectNode) group).put("securityIps", ips);
                    }
                }
                return Arrays.asList(ips.split(",")).containsAll(omsIps);
            }
        }
        return false;
    }

    private static String record(ArrayNode records, String prefix, ObjectNode request) {
        String id = prefix + (records.size() + 1);
        records.add(request.put("id", id));
        return id;
    }
}
