/*
 * Opens its own MariaDB connections as root and kills them three ways: through the HTTP kill
 * endpoint, through DBSessionManageFacade, and through a console ConnectionSession. open() records
 * each connection so that closeOpened() can close it after the test, and id() reads the server id
 * that kill requests name. HTTP calls go through call(), which wraps the real URI and body in a
 * PostOdcHttp envelope for a uid, and data() unwraps the inner data node. connectionRow() first
 * makes a call for the uid so that its user exists, then saves a connection row owned by that
 * user.
 */
package com.veldevel.odc.service.session;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.node.ObjectNode;
import com.veldevel.odc.core.session.ConnectionSession;
import com.veldevel.odc.metadb.connection.ConnectionEntity;
import com.veldevel.odc.metadb.connection.ConnectionRepository;
import com.veldevel.odc.metadb.iam.UserEntity;
import com.veldevel.odc.metadb.iam.UserRepository;
import com.veldevel.odc.service.connection.model.ConnectionConfig;
import com.veldevel.odc.service.objectstorage.cloud.CloudObjectStorageService;
import com.veldevel.odc.service.session.factory.DefaultConnectSessionFactory;
import com.veldevel.odc.test.PublicCloudTestBase;
import com.veldevel.odc.test.StandInForTests;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.net.URI;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;

import org.apache.commons.io.FileUtils;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.springframework.beans.BeanUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.web.client.RestTemplate;

/**
 * Kills through OCP (the stand-in kills on MariaDB) and the console session's binary data, on
 * sessions this test opens itself.
 */
public class SessionKillTest extends PublicCloudTestBase {
    private static final ObjectMapper MAPPER = new ObjectMapper();
    private static final String URL = "jdbc:mariadb://127.0.0.1:3306/";
    /**
     * A plain RestTemplate throws on non-2xx answers, so a failed call fails the test at once.
     */
    private final RestTemplate rest = new RestTemplate();
    private final List<Connection> opened = new ArrayList<>();

    @Autowired
    private UserRepository userRepository;
    @Autowired
    private ConnectionRepository connectionRepository;
    @Autowired
    private DBSessionManageFacade facade;
    @Autowired
    private CloudObjectStorageService storage;

    /**
     * Closes every connection the test opened, including those already killed, so that none stay
     * open on the server.
     */
    @AfterEach
    void closeOpened() throws Exception {
        for (Connection connection : opened) {
            connection.close();
        }
    }

    /**
     * First kills a running query and checks that its connection survives. Then kills three
     * sessions in one request, one of them an unknown id, and expects one result per id, with the
     * unknown id first and marked as failed.
     */
    @Test
    void killEndpointKillsQueryThenSessionsAndFailsUnansweredIdsWithTraceId() throws Exception {
        long connectionId = connectionRow("7101");
        Connection idle = open();
        Connection busy = open();
        long busyId = id(busy);
        CompletableFuture<String> sleeping = CompletableFuture.supplyAsync(() -> {
            try (Statement statement = busy.createStatement()) {
                statement.executeQuery("SELECT SLEEP(30)");
                return "completed";
            } catch (Exception e) {
                return e.getMessage();
            }
        });
        // Gives SLEEP(30) time to start on the server, so that the query kill has a running query
        // to stop.
        Thread.sleep(500);
        JsonNode queryKilled = kill("7101", connectionId, "query", busyId);
        assertEquals(1, queryKilled.size());
        assertTrue(queryKilled.get(0).get("killed").asBoolean());
        // The killed query ends long before its 30 seconds, with an error message containing
        // 'interrupted', while the connection itself stays valid.
        assertTrue(sleeping.get(10, TimeUnit.SECONDS).contains("interrupted"));
        assertTrue(busy.isValid(2));

        // 987654321 is assumed to match no live session; it is listed first in the answer, ahead
        // of the two real ids, with a trace-id error message.
        JsonNode killed = kill("7101", connectionId, "session", id(idle), busyId, 987654321L);
        assertEquals(3, killed.size());
        assertEquals(987654321L, killed.get(0).get("sessionId").asLong());
        assertFalse(killed.get(0).get("killed").asBoolean());
        assertTrue(killed.get(0).get("errorMessage").asText().startsWith("kill session failed, trace Id is:"));
        assertTrue(killed.get(1).get("killed").asBoolean() && killed.get(2).get("killed").asBoolean());
        // Session kills close both connections, so isValid is false for each.
        assertFalse(idle.isValid(2) || busy.isValid(2));
    }

    /**
     * Builds a console session on obcluster1/tenant1, kills only the two connections whose ids the
     * predicate matches while the third stays alive, then stops a SLEEP running on the console
     * connection. expire() in finally releases the session even when an assertion fails.
     */
    @Test
    void killAllSessionsKillsMatchingOnesAndKillCurrentQueryStopsTheConsole() throws Exception {
        ConnectionSession session = new DefaultConnectSessionFactory(config("obcluster1", "tenant1")).generateSession();
        try {
            Connection first = open();
            Connection second = open();
            Connection other = open();
            Set<Long> ids = Set.of(id(first), id(second));
            // The predicate is applied to the sessions the facade finds and keeps only the two
            // ids, so the third root connection must survive.
            facade.killAllSessions(session, s -> ids.contains(s.getSessionId()), 5);
            assertFalse(first.isValid(2) || second.isValid(2));
            assertTrue(other.isValid(2));

            CompletableFuture<String> sleeping = CompletableFuture.supplyAsync(() -> {
                try (Statement statement = session.getConsoleConnection().createStatement()) {
                    statement.executeQuery("SELECT SLEEP(30)");
                    return "completed";
                } catch (Exception e) {
                    return e.getMessage();
                }
            });
            Thread.sleep(500);
            // killCurrentQuery must return true and make the console query end with an
            // 'interrupted' error.
            assertTrue(facade.killCurrentQuery(session));
            assertTrue(sleeping.get(10, TimeUnit.SECONDS).contains("interrupted"));
        } finally {
            session.expire();
        }
    }

    /**
     * Registers a tenant whose jdbcUrl logs in as a newly created user without grants, so it
     * cannot kill a root session; the facade must report 'has session reserved' and leave the
     * target alive.
     */
    @Test
    void sessionThatOcpCannotKillIsReportedAsReserved() throws Exception {
        // IF NOT EXISTS lets a rerun pass if the user is left over from an earlier run;
        // try-with-resources closes the root connection at once.
        try (Connection root = open(); Statement statement = root.createStatement()) {
            statement.execute("CREATE USER IF NOT EXISTS 'odc_ocp_limited'@'127.0.0.1'");
        }
        ObjectNode data = StandInForTests.STAND_IN.data();
        synchronized (data) {
            // The empty password matches the user created above, which was given none.
            data.withArray("tenants").addObject().put("instanceId", "obcluster-limited").put("tenantId", "t-limited")
                    .put("jdbcUrl", URL).put("username", "odc_ocp_limited").put("password", "");
        }
        ConnectionSession session =
                new DefaultConnectSessionFactory(config("obcluster-limited", "t-limited")).generateSession();
        try {
            Connection target = open();
            long targetId = id(target);
            IllegalStateException e = assertThrows(IllegalStateException.class,
                    () -> facade.killAllSessions(session, s -> s.getSessionId() == targetId, 5));
            assertEquals("kill session failed, has session reserved", e.getMessage());
            assertTrue(target.isValid(2));
        } finally {
            // Expires the session before dropping the user it logs in as; the connection that
            // open() returns here also goes into opened and is closed after the test.
            session.expire();
            try (Statement statement = open().createStatement()) {
                statement.execute("DROP USER IF EXISTS 'odc_ocp_limited'@'127.0.0.1'");
            }
        }
    }

    /**
     * Opens a session through the envelope and selects a three-byte binary cell, then gets a
     * download URL for row 0, column 1 and fetches the bytes. It then uploads a temp object into
     * the session and reads the file it was stored in.
     */
    @Test
    void binaryCellIsStagedForDownloadAndObjectIsUploadedIntoSession() throws Exception {
        long connectionId = connectionRow("7201");
        String sid = data(call("7201", "/api/v2/datasource/connections/" + connectionId + "/sessions", null)).asText();
        JsonNode result = data(call("7201", "/api/v2/connect/sessions/" + sid + "/sqls/execute",
                "{\"sql\":\"SELECT 7 AS n, UNHEX('00FF7F') AS b\"}"));
        String cell = MAPPER.writeValueAsString(
                Map.of("sid", sid, "sqlId", result.get("sqlId").asText(), "row", 0, "col", 1));
        String url = data(call("7201", "/api/v2/aliyun/specific/DownloadObjectData", cell)).asText();
        // UNHEX('00FF7F') yields the bytes 0x00, 0xFF and 0x7F, which are 0, -1 and 127 as signed
        // Java bytes.
        assertArrayEquals(new byte[] {0, -1, 127}, rest.getForObject(URI.create(url), byte[].class));

        String objectName = storage.uploadTemp("lob.bin", new ByteArrayInputStream("lob-bytes".getBytes()));
        String fileName = data(call("7201", "/api/v2/aliyun/specific/UploadObjectData",
                MAPPER.writeValueAsString(Map.of("sid", sid, "objectName", objectName)))).asText();
        // The upload is expected under the system temp directory, in odc-session-<sid>, with the
        // file name that the call returned.
        File stored = new File(FileUtils.getTempDirectory(), "odc-session-" + sid + "/" + fileName);
        assertEquals("lob-bytes", FileUtils.readFileToString(stored, "UTF-8"));
    }

    /**
     * Sends one kill request for the uid and returns its contents array; sessionIds is serialized
     * as a JSON array of numbers, while datasourceId is sent as a string.
     */
    private JsonNode kill(String uid, long connectionId, String killType, Long... sessionIds) throws Exception {
        String body = MAPPER.writeValueAsString(
                Map.of("datasourceId", String.valueOf(connectionId), "sessionIds", sessionIds, "killType", killType));
        return data(call(uid, "/api/v2/datasource/sessions/killSession", body)).get("contents");
    }

    /**
     * Its answer is ignored, but this call must create the user, because
     * findByAccountName(...).get() right after it throws if the user is absent. copyProperties
     * then copies the fields that share a name, such as host, port and cluster, before the owner
     * and organization are set.
     */
    private long connectionRow(String uid) throws Exception {
        call(uid, "/api/v2/datasource/connections/0/sessions", null);
        UserEntity user = userRepository.findByAccountName(uid).get();
        ConnectionEntity entity = new ConnectionEntity();
        ConnectionConfig config = config("obcluster1", "tenant1");
        BeanUtils.copyProperties(config, entity);
        entity.setCreatorId(user.getId());
        entity.setOrganizationId(user.getOrganizationId());
        return connectionRepository.saveAndFlush(entity).getId();
    }

    private static ConnectionConfig config(String cluster, String tenant) {
        ConnectionConfig config = new ConnectionConfig();
        config.setHost("127.0.0.1");
        config.setPort(3306);
        config.setUsername("root");
        config.setPassword("");
        config.setClusterName(cluster);
        config.setTenantName(tenant);
        return config;
    }

    /**
     * Caller fields all carry the uid, realHttpUri and realHttpMethod name the inner endpoint, and
     * realRequestBody holds the inner JSON as text. The HashMap copy is required because Map.of
     * rejects null values, and realBody is null for calls without a body.
     */
    private JsonNode call(String uid, String uri, String realBody) throws Exception {
        Map<String, Object> body = new HashMap<>(Map.of("callerType", "customer", "callerUid", uid,
                "customerId", uid, "callerBid", "26842", "requestId", "r-" + uid, "realHttpUri", uri,
                "realHttpMethod", "POST"));
        body.put("realRequestBody", realBody);
        return MAPPER.readTree(rest.postForObject("http://127.0.0.1:" + PORT + "/api/v2/aliyun/generic/PostOdcHttp",
                body, String.class));
    }

    /**
     * The envelope's data field is itself JSON text, so it is parsed again and its own data node
     * is returned, for example a session id or a result object.
     */
    private static JsonNode data(JsonNode genericResponse) throws Exception {
        return MAPPER.readTree(genericResponse.get("data").asText()).get("data");
    }

    /**
     * Every connection goes to the same local server as root with an empty password and is
     * recorded for closeOpened().
     */
    private Connection open() throws Exception {
        Connection connection = DriverManager.getConnection(URL, "root", "");
        opened.add(connection);
        return connection;
    }

    /**
     * CONNECTION_ID() returns the server-side id of this connection, and the kill requests here
     * name sessions by that number.
     */
    private static long id(Connection connection) throws Exception {
        try (Statement statement = connection.createStatement();
                ResultSet rs = statement.executeQuery("SELECT CONNECTION_ID()")) {
            rs.next();
            return rs.getLong(1);
        }
    }
}
