package com.veldevel.standin;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.ObjectNode;
import com.sun.net.httpserver.HttpExchange;

import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.TreeSet;

/**
 * Stands in for the private cloud's RAM permission check: POST /ram/check with a RamCheckReq JSON
 * answers the actions per resource that the data's ramGrants give the sub account (subUserPk of
 * parentPk); an account without grants is not permitted.
 */
public class RamHandler implements StandInHandler {

    @Override
    public boolean handle(HttpExchange exchange, StandInState state) throws Exception {
        if (!"/ram/check".equals(exchange.getRequestURI().getPath())) {
            return false;
        }
        JsonNode req = StandInState.MAPPER.readTree(StandInState.body(exchange));
        Map<String, Set<String>> granted = new TreeMap<>();
        for (JsonNode grant : state.getData().path("ramGrants")) {
            if (grant.path("parentPk").asText().equals(req.path("parentPk").asText())
                    && grant.path("subUserPk").asText().equals(req.path("subUserPk").asText())) {
                Set<String> actions = granted.computeIfAbsent(grant.path("resource").asText(), r -> new TreeSet<>());
                grant.path("actions").forEach(a -> actions.add(a.asText()));
            }
        }
        ObjectNode out = StandInState.MAPPER.createObjectNode().put("permitted", !granted.isEmpty());
        ArrayNode permissions = out.putArray("permissions");
        granted.forEach((resource, actions) -> actions.forEach(
                permissions.addObject().put("resourceIdentifier", resource).putArray("actions")::add));
        StandInState.respondJson(exchange, 200, out);
        return true;
    }
}
