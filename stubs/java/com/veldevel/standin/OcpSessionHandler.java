package com.veldevel.standin;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.ObjectNode;
import com.sun.net.httpserver.HttpExchange;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.HashSet;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Stands in for OCP's kill of sessions or queries of a tenant:
 * POST /ocp/clusters/{cluster}/tenants/{tenant}/sessions/kill, body {sessionIds, killType, requestId}.
 * The data's tenant entry (instanceId = cluster, tenantId = tenant) maps to a MariaDB database
 * (jdbcUrl, username, password); there it runs KILL or KILL QUERY for each id that is a session it
 * sees, and answers one result per session it handled. Ids of no such session get no result.
 */
public class OcpSessionHandler implements StandInHandler {
    private static final Pattern PATH = Pattern.compile("/ocp/clusters/([^/]+)/tenants/([^/]+)/sessions/kill");

    @Override
    public boolean handle(HttpExchange exchange, StandInState state) throws Exception {
        Matcher matcher = PATH.matcher(exchange.getRequestURI().getPath());
        if (!matcher.matches()) {
            return false;
        }
        JsonNode request = StandInState.MAPPER.readTree(StandInState.body(exchange));
        String killType = request.path("killType").asText();
        ObjectNode answer = StandInState.MAPPER.createObjectNode().put("requestId", request.path("requestId").asText());
        JsonNode tenant;
        synchronized (state.getData()) {
            tenant = OmsHandler.tenant(state.getData(), null, matcher.group(1), matcher.group(2));
            tenant = tenant == null ? null : tenant.deepCopy();
        }
        if (tenant == null) {
            answer.put("success", false).put("errorCode", "NotFound").put("errorMessage", "No such tenant");
            StandInState.respondJson(exchange, 200, answer);
            return true;
        }
        ArrayNode results = answer.put("success", true).putArray("data");
        try (Connection connection = DriverManager.getConnection(tenant.path("jdbcUrl").asText(),
                tenant.path("username").asText(), tenant.path("password").asText());
                Statement statement = connection.createStatement()) {
            Set<Long> visible = new HashSet<>();
            try (ResultSet rs = statement.executeQuery("SELECT ID FROM information_schema.PROCESSLIST")) {
                while (rs.next()) {
                    visible.add(rs.getLong(1));
                }
            }
            for (JsonNode id : request.path("sessionIds")) {
                if (!visible.contains(id.asLong())) {
                    continue;
                }
                ObjectNode result = results.addObject().put("sessionId", id.asLong());
                try {
                    statement.execute(("query".equals(killType) ? "KILL QUERY " : "KILL ") + id.asLong());
                    result.put("success", true);
                } catch (SQLException e) {
                    result.put("success", false).put("message", e.getMessage());
                }
            }
        }
        StandInState.respondJson(exchange, 200, answer);
        return true;
    }
}
