package com.veldevel.standin;

import com.fasterxml.jackson.databind.node.ObjectNode;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Executors;

/**
 * Stand-in for the cloud services that this machine cannot have (object storage, STS, the account
 * service, OAM, RAM, the tag service, the log service, OCP and OMS). It serves them all on one
 * loopback port and answers from the JSON data file given at its start and from what it was sent.
 * Start: CloudStandIn [port] [data file].
 */
public class CloudStandIn {

    private final HttpServer server;
    private final StandInState state;
    private final List<StandInHandler> handlers = Arrays.asList(new OcpSessionHandler(), new OcpWhiteIpHandler(),
            new OmsHandler(), new RamHandler(), new SlsHandler(), new RpcHandler(), new OssHandler());

    private CloudStandIn(HttpServer server, StandInState state) {
        this.server = server;
        this.state = state;
    }

    public static CloudStandIn start(int port, Path dataFile) throws IOException {
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        CloudStandIn standIn = new CloudStandIn(server, StandInState.load(dataFile));
        server.createContext("/", standIn::serve);
        server.setExecutor(Executors.newFixedThreadPool(8));
        server.start();
        return standIn;
    }

    public int port() {
        return server.getAddress().getPort();
    }

    public ObjectNode data() {
        return state.getData();
    }

    public void stop() {
        server.stop(0);
    }

    private void serve(HttpExchange exchange) throws IOException {
        try {
            for (StandInHandler handler : handlers) {
                if (handler.handle(exchange, state)) {
                    return;
                }
            }
            StandInState.respond(exchange, 404, "text/plain", "no such call".getBytes());
        } catch (Exception e) {
            StandInState.respond(exchange, 500, "text/plain", String.valueOf(e.getMessage()).getBytes());
        } finally {
            exchange.close();
        }
    }

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 18990;
        Path dataFile = Paths.get(args.length > 1 ? args[1] : "stubs/standin-data.json");
        CloudStandIn standIn = start(port, dataFile);
        System.out.println("cloud stand-in listening on 127.0.0.1:" + standIn.port());
    }
}
