/*
 * Keeps PUT bodies in the shared data under "bucket/key" and returns them on GET. Unlike OSS,
 * which verifies signatures, it accepts any Authorization header or any presigned Signature. For a
 * presigned URL it checks only that Expires, in seconds, has not passed.
 */
package com.veldevel.standin;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.ObjectNode;
import com.sun.net.httpserver.HttpExchange;

import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.Set;

/**
 * Stands in for object storage (OSS), path style: PUT and GET of /{bucket}/{key}, signed with an
 * Authorization header or presigned (OSSAccessKeyId, Signature and Expires in the query; an expired
 * one is refused). Objects live in the data under "ossObjects" as "bucket/key": the text of the data
 * file, or the bytes put.
 */
public class OssHandler implements StandInHandler {

    @Override
    public boolean handle(HttpExchange exchange, StandInState state) throws Exception {
        String method = exchange.getRequestMethod();
        String path = exchange.getRequestURI().getPath().substring(1);
        if (!Set.of("PUT", "GET").contains(method) || path.indexOf('/') <= 0 || path.endsWith("/")) {
            return false;
        }
        byte[] body = StandInState.body(exchange);
        Map<String, String> query = StandInState.params(exchange, null);
        boolean presigned = query.containsKey("Signature") && query.containsKey("OSSAccessKeyId")
                && query.containsKey("Expires");
        if (!presigned && exchange.getRequestHeaders().getFirst("Authorization") == null) {
            return error(exchange, 403, "AccessDenied", "Anonymous access is forbidden.");
        }
        if (presigned && Long.parseLong(query.get("Expires")) * 1000 < System.currentTimeMillis()) {
            return error(exchange, 403, "AccessDenied", "Request has expired.");
        }
        ObjectNode objects = state.getData().with("ossObjects");
        if ("PUT".equals(method)) {
            synchronized (objects) {
                objects.put(path, body);
            }
            StandInState.respond(exchange, 200, null, new byte[0]);
            return true;
        }
        JsonNode node;
        synchronized (objects) {
            node = objects.get(path);
        }
        if (node == null) {
            return error(exchange, 404, "NoSuchKey", "The specified key does not exist.");
        }
        byte[] content = node.isBinary() ? node.binaryValue() : node.asText().getBytes(StandardCharsets.UTF_8);
        StandInState.respond(exchange, 200, "application/octet-stream", content);
        return true;
    }

    private static boolean error(HttpExchange exchange, int status, String code, String message)
            throws Exception {
        String xml = "<?xml version=\"1.0\" encoding=\"UTF-8\"?><Error><Code>" + code + "</Code><Message>" + message
                + "</Message></Error>";
        StandInState.respond(exchange, status, "application/xml", xml.getBytes(StandardCharsets.UTF_8));
        return true;
    }
}
