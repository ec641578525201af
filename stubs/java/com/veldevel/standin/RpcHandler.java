/*
 * Dispatches on the Action parameter, taken from the query and, for a form post, from the body,
 * and answers from the shared data under its lock. Actions report failures by throwing RpcError,
 * which becomes the reply's status, Code and Message, and any action in rpcFailActions gets a 503
 * before it runs. Unlike the real services, it checks no request signature or AccessKeyId.
 * CheckPermission follows baseRoles recursively, and the seen set stops a cycle of roles from
 * looping.
 */
package com.veldevel.standin;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.ObjectNode;
import com.sun.net.httpserver.HttpExchange;

import java.time.Instant;
import java.time.temporal.ChronoUnit;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import org.apache.commons.lang3.RandomStringUtils;

/**
 * Stands in for the RPC services of the aliyun-java-sdk-core clients (STS, the account service AAS,
 * OAM, the inner tag service): any request with an Action parameter, answered in JSON from the data
 * (aasSessions, oamRoles, oamUserRoles, tagResources, tagResourceTypePages) and the request.
 * Actions listed in rpcFailActions answer 503.
 */
public class RpcHandler implements StandInHandler {

    @Override
    public boolean handle(HttpExchange exchange, StandInState state) throws Exception {
        String type = exchange.getRequestHeaders().getFirst("Content-Type");
        boolean form = type != null && type.startsWith("application/x-www-form-urlencoded");
        Map<String, String> p = StandInState.params(exchange, form ? StandInState.body(exchange) : null);
        if (!p.containsKey("Action")) {
            return false;
        }
        ObjectNode out = StandInState.MAPPER.createObjectNode().put("RequestId", UUID.randomUUID().toString());
        int status = 200;
        try {
            synchronized (state.getData()) {
                answer(p.get("Action"), p, state.getData(), out);
            }
        } catch (RpcError e) {
            status = e.status;
            out.put("Code", e.code).put("Message", e.getMessage());
        }
        StandInState.respondJson(exchange, status, out);
        return true;
    }

    private static void answer(String action, Map<String, String> p, ObjectNode data, ObjectNode out)
            throws Exception {
        if (has(data.path("rpcFailActions"), action)) {
            throw new RpcError(503, "ServiceUnavailable", action + " is unavailable");
        }
        switch (action) {
            case "AssumeRole":
                // Unlike STS, AssumeRole does not require RoleArn or RoleSessionName, does not
                // range-check DurationSeconds and returns no AssumedRoleUser. The keys are random
                // on every call.
                long seconds = Long.parseLong(p.getOrDefault("DurationSeconds", "3600"));
                out.putObject("Credentials").put("AccessKeyId", "STS." + RandomStringUtils.randomAlphanumeric(24))
                        .put("AccessKeySecret", RandomStringUtils.randomAlphanumeric(40))
                        .put("SecurityToken", RandomStringUtils.randomAlphanumeric(80))
                        .put("Expiration", Instant.now().plusSeconds(seconds).truncatedTo(ChronoUnit.SECONDS).toString());
                return;
            case "GetSessionInfoByTicket":
                // Like the account service, an unknown ticket gets an error payload as its session info.
                JsonNode info = data.path("aasSessions").get(required(p, "Ticket"));
                out.put("SessionInfo", info != null ? info.toString() : "{\"errorMsg\":\"invalid or expired ticket\"}");
                return;
            case "ImportAccessKeyForAccount":
                out.putObject("AccessKey").put("AccessKeyId", required(p, "TargetAccessKeyId"));
                return;
            case "CheckPermission":
                out.put("Data", granted(data, data.path("oamUserRoles").path(required(p, "AliUid")),
                        required(p, "Resource"), required(p, "ActionField"), new HashSet<>()));
                return;
            case "AddRoleToRole":
            case "RemoveRoleFromRole":
                // RoleName has the permissions of the roles in its baseRoles.
                String base = required(p, "BaseRoleName");
                role(data, base);
                ArrayNode bases = role(data, required(p, "RoleName")).withArray("baseRoles");
                for (Iterator<JsonNode> i = bases.elements(); i.hasNext(); ) {
                    if (i.next().asText().equals(base)) {
                        i.remove();
                    }
                }
                if (action.startsWith("Add")) {
                    bases.add(base);
                }
                return;
            case "RemoveRoleCellFromRole":
                String cell = required(p, "RoleCellId");
                for (JsonNode role : data.path("oamRoles")) {
                    if (((ObjectNode) role).with("cells").remove(cell) != null) {
                        return;
                    }
                }
                throw new RpcError(404, "EntityNotExist.RoleCell", "no role cell " + cell);
            case "InnerListTagsByResourceIds":
            case "InnerStrongListTagsByResourceIds":
                JsonNode ids = StandInState.MAPPER.readTree(required(p, "ResourceIds"));
                if (ids.size() > 10) {
                    throw new RpcError(400, "InvalidParameter.ResourceIds", "at most 10 resource ids per call");
                }
                ArrayNode tags = out.putArray("TagResources");
                for (JsonNode tag : data.path("tagResources")) {
                    if (has(ids, tag.path("ResourceId").asText()) && matches(p, tag, "TagOwnerUid")
                            && matches(p, tag, "ResourceType")) {
                        tags.add(tag);
                    }
                }
                return;
            case "ListSupportRamTagResourceTypes":
                String token = p.getOrDefault("NextToken", "");
                JsonNode page = data.path("tagResourceTypePages").path(required(p, "RegionId")).get(token);
                if (page == null) {
                    throw new RpcError(400, "InvalidParameter.NextToken", "no page '" + token + "' in this region");
                }
                out.setAll((ObjectNode) page);
                return;
            default:
                throw new RpcError(404, "InvalidAction.NotFound", "unknown action " + action);
        }
    }

    private static boolean granted(JsonNode data, JsonNode roles, String resource, String action, Set<String> seen) {
        for (JsonNode name : roles) {
            JsonNode role = data.path("oamRoles").path(name.asText());
            for (JsonNode cell : role.path("cells")) {
                if (resource.equals(cell.path("resource").asText()) && action.equals(cell.path("action").asText())) {
                    return true;
                }
            }
            if (seen.add(name.asText()) && granted(data, role.path("baseRoles"), resource, action, seen)) {
                return true;
            }
        }
        return false;
    }

    private static ObjectNode role(ObjectNode data, String name) {
        if (!data.path("oamRoles").has(name)) {
            throw new RpcError(404, "EntityNotExist.Role", "no role " + name);
        }
        return (ObjectNode) data.path("oamRoles").get(name);
    }

    private static boolean has(JsonNode values, String value) {
        for (JsonNode v : values) {
            if (v.asText().equals(value)) {
                return true;
            }
        }
        return false;
    }

    private static boolean matches(Map<String, String> params, JsonNode tag, String name) {
        return !params.containsKey(name) || params.get(name).equals(tag.path(name).asText());
    }

    private static String required(Map<String, String> params, String name) {
        if (params.getOrDefault(name, "").isEmpty()) {
            throw new RpcError(400, "MissingParameter", name + " is mandatory for this action.");
        }
        return params.get(name);
    }

    private static class RpcError extends RuntimeException {
        private final int status;
        private final String code;

        RpcError(int status, String code, String message) {
            super(message);
            this.status = status;
            this.code = code;
        }
    }
}
