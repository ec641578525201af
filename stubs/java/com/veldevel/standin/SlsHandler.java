package com.veldevel.standin;

import com.aliyun.openservices.log.common.Logs;
import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.ObjectNode;
import com.sun.net.httpserver.Headers;
import com.sun.net.httpserver.HttpExchange;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import net.jpountz.lz4.LZ4Factory;

/**
 * Stands in for the log service's PutLogs: POST /logstores/{logstore}/shards/lb, the project being
 * the first label of the Host, the body a protobuf LogGroup (lz4-compressed when the header says
 * so). Each put is kept in the data under slsLogs: {project, logstore, logs}.
 */
public class SlsHandler implements StandInHandler {
    private static final Pattern PATH = Pattern.compile("/logstores/([^/]+)/shards/lb");

    @Override
    public boolean handle(HttpExchange exchange, StandInState state) throws Exception {
        Matcher matcher = PATH.matcher(exchange.getRequestURI().getPath());
        if (!"POST".equals(exchange.getRequestMethod()) || !matcher.matches()) {
            return false;
        }
        Headers headers = exchange.getRequestHeaders();
        byte[] body = StandInState.body(exchange);
        // Only lz4 is undone here; a deflate body, which the log service also accepts, reaches
        // parseFrom still compressed.
        if ("lz4".equals(headers.getFirst("x-log-compresstype"))) {
            byte[] raw = new byte[Integer.parseInt(headers.getFirst("x-log-bodyrawsize"))];
            LZ4Factory.fastestInstance().fastDecompressor().decompress(body, 0, raw, 0, raw.length);
            body = raw;
        }
        Logs.LogGroup group = Logs.LogGroup.parseFrom(body);
        ObjectNode put = StandInState.MAPPER.createObjectNode()
                .put("project", headers.getFirst("Host").split("\\.")[0]).put("logstore", matcher.group(1));
        ArrayNode logs = put.putArray("logs");
        for (Logs.Log log : group.getLogsList()) {
            ObjectNode item = logs.addObject();
            log.getContentsList().forEach(content -> item.put(content.getKey(), content.getValue()));
        }
        synchronized (state.getData()) {
            state.getData().withArray("slsLogs").add(put);
        }
        StandInState.respond(exchange, 200, null, new byte[0]);
        return true;
    }
}
