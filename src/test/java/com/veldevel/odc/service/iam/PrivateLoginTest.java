/*
 * Drives login through the running server over HTTP and then checks what the login wrote to the
 * metadata database. Each login goes through me(), whose Host header picks the site and whose
 * login_aliyunid_ticket cookie picks the session data; session() adds new tickets at run time by
 * writing into the shared StandInForTests.STAND_IN tree. The results are read back with
 * JdbcTemplate: roles() lists a user's role names, and rows() flattens query rows into strings so
 * that whole result sets compare as lists. The migration, GetInfo and audit tests reuse the same
 * helpers.
 */
package com.veldevel.odc.service.iam;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.node.ObjectNode;
import com.veldevel.odc.metadb.iam.OrganizationEntity;
import com.veldevel.odc.metadb.iam.OrganizationRepository;
import com.veldevel.odc.migrate.AbstractMetaDBMigrate;
import com.veldevel.odc.test.PrivateCloudTestBase;
import com.veldevel.odc.test.StandInForTests;

import java.util.Arrays;
import java.util.List;

import org.junit.jupiter.api.Assertions;
import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.http.HttpEntity;
import org.springframework.http.HttpHeaders;
import org.springframework.http.HttpMethod;
import org.springframework.http.ResponseEntity;
import org.springframework.http.client.ClientHttpResponse;
import org.springframework.http.client.HttpComponentsClientHttpRequestFactory;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.web.client.DefaultResponseErrorHandler;
import org.springframework.web.client.RestTemplate;

public class PrivateLoginTest extends PrivateCloudTestBase {
    private static final ObjectMapper MAPPER = new ObjectMapper();
    /**
     * Role names of one user, found by account name through iam_user_role; a user with no role
     * rows gives an empty list, which the tests use to check that a login granted nothing.
     */
    private static final String ROLES_OF_USER = "SELECT r.name FROM iam_role r JOIN iam_user_role ur"
            + " ON ur.role_id = r.id JOIN iam_user u ON u.id = ur.user_id WHERE u.account_name = ?";
    /**
     * Organization name of one user; queryForObject throws when the account has no row or more
     * than one, so a missing user fails the test at that point.
     */
    private static final String ORG_OF_USER = "SELECT o.name FROM iam_organization o JOIN iam_user u"
            + " ON u.organization_id = o.id WHERE u.account_name = ?";
    /**
     * The Host header set in me() and info() decides which site answers, and this request factory
     * sends that header as given, which the JDK default client restricts.
     */
    private final RestTemplate rest = new RestTemplate(new HttpComponentsClientHttpRequestFactory());

    @Autowired
    private JdbcTemplate jdbc;
    @Autowired
    private OrganizationRepository organizationRepository;
    @Autowired
    private AbstractMetaDBMigrate metadbMigrate;

    {
        // Treats every status as success so that exchange() returns 401 answers with their body
        // instead of throwing, which lets the tests assert on status and error code.
        rest.setErrorHandler(new DefaultResponseErrorHandler() {
            @Override
            public boolean hasError(ClientHttpResponse response) {
                return false;
            }
        });
    }

    /**
     * Logs in four ops accounts and checks that each gets the role its ticket implies, that the
     * account without a role still lands in APSARA_OPS, and that logging in again changes no roles
     * or permissions.
     */
    @Test
    public void login_opsSite_roleFromOam() throws Exception {
        for (String ticket : Arrays.asList("ticket-ops-admin", "ticket-ops-dev", "ticket-ops-readonly",
                "ticket-ops-none")) {
            Assertions.assertEquals(200, me(ticket, "ops.localtest").getStatusCodeValue(), ticket);
        }
        Assertions.assertEquals("APSARA_OPS", jdbc.queryForObject(ORG_OF_USER, String.class, "ops_none"));
        Assertions.assertEquals(Arrays.asList("APSARA_ADMIN"), roles("ops_admin"));
        Assertions.assertEquals(Arrays.asList("PUBLIC_CONNECT"), roles("ops_dev"));
        Assertions.assertEquals(Arrays.asList("PUBLIC_CONNECT_READONLY"), roles("ops_readonly"));
        // ops_none must log in and exist with an organization but hold no role, so the expected
        // result is an empty list rather than a failed login.
        Assertions.assertEquals(Arrays.asList(), roles("ops_none"));
        // the three roles exist once, each with permissions, and a second login adds no rows
        String perRole = "SELECT r.name, COUNT(rp.id) FROM iam_role r JOIN iam_organization o"
                + " ON o.id = r.organization_id LEFT JOIN iam_role_permission rp ON rp.role_id = r.id"
                + " WHERE o.name = 'APSARA_OPS' GROUP BY r.id, r.name";
        // rows() yields 'NAME:COUNT' strings, so a role without permissions ends in ':0', for
        // example 'PUBLIC_CONNECT:0'; the LEFT JOIN keeps such roles in the result so that this
        // check can see them.
        List<String> before = rows(perRole);
        Assertions.assertEquals(3, before.size(), before.toString());
        Assertions.assertTrue(before.stream().noneMatch(r -> r.endsWith(":0")), before.toString());
        // A second login by ops_dev must leave the same role rows with the same permission counts.
        me("ticket-ops-dev", "ops.localtest");
        Assertions.assertEquals(before, rows(perRole));
    }

    /**
     * Primary and sub accounts of one user site share an organization; only the primary gets
     * APSARA_ADMIN, while the sub's grants show up in the me() answer and not as role rows.
     */
    @Test
    public void login_userSitePrimaryAndSub_shareOrganizationAndSubShowsRamPermissions() throws Exception {
        Assertions.assertEquals(200, me("ticket-user-primary", "user.localtest").getStatusCodeValue());
        ResponseEntity<String> sub = me("ticket-user-sub", "user.localtest");
        Assertions.assertEquals(200, sub.getStatusCodeValue(), sub.getBody());
        Assertions.assertEquals("APSARA_USER_3001", jdbc.queryForObject(ORG_OF_USER, String.class, "user_primary"));
        Assertions.assertEquals("APSARA_USER_3001", jdbc.queryForObject(ORG_OF_USER, String.class, "user_sub"));
        Assertions.assertEquals(Arrays.asList("APSARA_ADMIN"), roles("user_primary"));
        Assertions.assertEquals(Arrays.asList(), roles("user_sub"));
        // The user organization holds exactly three roles, yet the sub holds none of them.
        Assertions.assertEquals(3, jdbc.queryForObject("SELECT COUNT(*) FROM iam_role r JOIN iam_organization o"
                + " ON o.id = r.organization_id WHERE o.name = 'APSARA_USER_3001'", Integer.class));
        // RAM grants connect+read on connections and create+use on private connections
        JsonNode user = MAPPER.readTree(sub.getBody()).path("data");
        // path() returns a missing node rather than null, so an absent field fails the size check
        // below instead of throwing a NullPointerException.
        JsonNode management = user.path("resourceManagementPermissions");
        Assertions.assertEquals(2, management.size(), user.toString());
        Assertions.assertEquals("ODC_CONNECTION", management.get(0).path("resourceType").asText());
        // actions is compared as serialized JSON, so it must be an array holding exactly that one
        // string.
        Assertions.assertEquals("[\"read\"]", management.get(0).path("actions").toString());
        Assertions.assertEquals("ODC_CONNECTION", management.get(1).path("resourceType").asText());
        Assertions.assertEquals("[\"connect\"]", management.get(1).path("actions").toString());
        JsonNode system = user.path("systemOperationPermissions");
        // Only the first entry and its action count are checked; get(0) returns null on an empty
        // array, so that case ends in an exception rather than an assertion message.
        Assertions.assertEquals("ODC_PRIVATE_CONNECTION", system.get(0).path("resourceType").asText());
        Assertions.assertEquals(2, system.get(0).path("actions").size());
    }

    /**
     * Seeds a legacy odc_user_info row and a connection it created, logs in as that account, and
     * expects the new iam_user row to keep the old password hash and to own the old connection.
     */
    @Test
    public void login_legacyUser_keepsPasswordAndGetsItsConnections() throws Exception {
        // Id 900001 ties the connection row below to this user, and aliyun_pk 4001 equals the
        // aliyunPK given to session() below.
        jdbc.update("INSERT INTO odc_user_info (id, name, aliyun_pk, password) VALUES (900001, 'legacy', '4001', ?)",
                "legacy-hash");
        jdbc.update("INSERT INTO connect_connection (name, creator_id, organization_id)"
                + " VALUES ('legacy-conn', 900001, 0)");
        session("ticket-legacy", "{\"aliyunID\": \"legacy\", \"aliyunPK\": \"4001\", \"aliyunUserName\": \"legacy\","
                + " \"origin\": \"APSARA_USER_SITE\", \"accountStructure\": \"PRIMARY\"}");
        Assertions.assertEquals(200, me("ticket-legacy", "user.localtest").getStatusCodeValue());
        Assertions.assertEquals("legacy-hash",
                jdbc.queryForObject("SELECT password FROM iam_user WHERE account_name = 'legacy'", String.class));
        // creator_id was 900001 when inserted; resolving it through iam_user shows that it now
        // points at the user named legacy.
        Assertions.assertEquals("legacy", jdbc.queryForObject("SELECT u.account_name FROM connect_connection c"
                + " JOIN iam_user u ON u.id = c.creator_id WHERE c.name = 'legacy-conn'", String.class));
    }

    /**
     * Three logins must fail with 401 and error code Unauthorized: a ticket never registered, a
     * ticket whose session holds only errorMsg, and a SUB account session for sub_no_ram.
     */
    @Test
    public void login_unknownTicketErrorPayloadOrSubWithoutRam_refused() throws Exception {
        session("ticket-error", "{\"errorMsg\": \"ticket expired\"}");
        session("ticket-sub-no-ram", "{\"aliyunID\": \"sub_no_ram\", \"aliyunPK\": \"5002\", \"aliyunUserName\":"
                + " \"sub_no_ram\", \"parentPk\": \"5001\", \"origin\": \"APSARA_USER_SITE\","
                + " \"accountStructure\": \"SUB\"}");
        for (String ticket : Arrays.asList("ticket-nobody-knows", "ticket-error", "ticket-sub-no-ram")) {
            ResponseEntity<String> answer = me(ticket, "user.localtest");
            Assertions.assertEquals(401, answer.getStatusCodeValue(), ticket);
            // A body without an error object reads as missing nodes, whose asText() is empty, so
            // the equality below fails instead of throwing.
            JsonNode error = MAPPER.readTree(answer.getBody()).path("error");
            Assertions.assertEquals("Unauthorized", error.path("code").asText());
        }
    }

    /**
     * Runs the metadb migration over an ops and a fresh non-ops organization, checks each one's
     * roles, then runs it again and expects the role, permission and role-permission totals to
     * stay the same.
     */
    @Test
    public void migrate_everyOrganizationOnce_nonOpsOnlyAdminRole() throws Exception {
        // Earlier logins may already have created APSARA_OPS; the check keeps a single
        // organization under that name, which the role queries below join on.
        if (!organizationRepository.findByName("APSARA_OPS").isPresent()) {
            organization("APSARA_OPS");
        }
        organization("APSARA_USER_OTHER");
        metadbMigrate.migrate();
        String rolesOf = "SELECT r.name FROM iam_role r JOIN iam_organization o ON o.id = r.organization_id"
                + " WHERE o.name = ? ORDER BY r.name";
        Assertions.assertEquals(Arrays.asList("APSARA_ADMIN"),
                jdbc.queryForList(rolesOf, String.class, "APSARA_USER_OTHER"));
        Assertions.assertEquals(Arrays.asList("APSARA_ADMIN", "PUBLIC_CONNECT", "PUBLIC_CONNECT_READONLY"),
                jdbc.queryForList(rolesOf, String.class, "APSARA_OPS"));
        // The non-ops organization gets the admin role but no role-permission rows.
        Assertions.assertEquals(0, jdbc.queryForObject("SELECT COUNT(*) FROM iam_role_permission rp"
                + " JOIN iam_organization o ON o.id = rp.organization_id WHERE o.name = 'APSARA_USER_OTHER'",
                Integer.class));
        // One row of three totals, which rows() joins as 'roles:permissions:rolePermissions', for
        // example '7:20:40', so a single string comparison covers all three tables.
        String counts = "SELECT (SELECT COUNT(*) FROM iam_role), (SELECT COUNT(*) FROM iam_permission),"
                + " (SELECT COUNT(*) FROM iam_role_permission)";
        List<String> before = rows(counts);
        metadbMigrate.migrate();
        Assertions.assertEquals(before, rows(counts));
    }

    /**
     * GetInfo returns a login or logout URL for the site that the Host header names, and no
     * loginUrl for a bare IP host.
     */
    @Test
    public void getInfo_loginUrlsByHost() throws Exception {
        Assertions.assertTrue(info("ops.localtest").path("loginUrl").asText().endsWith("/aas/ops/login"));
        JsonNode user = info("user.localtest");
        Assertions.assertTrue(user.path("logoutUrl").asText().endsWith("/aas/user/logout"), user.toString());
        // hasNonNull is false both for an absent field and for an explicit JSON null, so either
        // answer passes.
        Assertions.assertFalse(info("127.0.0.1").hasNonNull("loginUrl"));
    }

    /**
     * Polls the log entries in the shared data up to 50 times with 100 ms pauses, about 5 seconds,
     * and passes on the first entry for ops_admin's QUERY_CURRENT_USER call.
     */
    @Test
    public void audit_auditedCall_reachesLogServiceWithUrlAndDomain() throws Exception {
        Assertions.assertEquals(200, me("ticket-ops-admin", "ops.localtest").getStatusCodeValue());
        for (int i = 0; i < 50; i++) {
            // slsLogs is an array of puts, each with a project and a logs array; iterating a
            // missing path yields nothing, so the loop just waits until entries appear.
            for (JsonNode put : StandInForTests.STAND_IN.data().path("slsLogs")) {
                for (JsonNode item : put.path("logs")) {
                    if ("ops_admin".equals(item.path("userName").asText())
                            && "QUERY_CURRENT_USER".equals(item.path("eventAction").asText())) {
                        Assertions.assertEquals("odc-audit", put.path("project").asText());
                        Assertions.assertTrue(item.path("requestUrl").asText().endsWith("/api/v2/iam/users/me"));
                        Assertions.assertEquals("user.localtest", item.path("domain").asText());
                        return;
                    }
                }
            }
            Thread.sleep(100);
        }
        Assertions.fail("no audit log reached the log service");
    }

    /**
     * Sends a GET to /api/v2/iam/users/me on the local port with a Host header naming the site; a
     * non-2xx answer comes back as a response because of the error handler above.
     */
    private ResponseEntity<String> me(String ticket, String host) {
        HttpHeaders headers = new HttpHeaders();
        headers.set(HttpHeaders.HOST, host + ":" + PORT);
        headers.set(HttpHeaders.COOKIE, "login_aliyunid_ticket=" + ticket);
        return rest.exchange("http://127.0.0.1:" + PORT + "/api/v2/iam/users/me", HttpMethod.GET,
                new HttpEntity<>(headers), String.class);
    }

    /**
     * Posts GetInfo with no body and returns its data node; if the body has no data field, every
     * field of the result reads as absent.
     */
    private JsonNode info(String host) throws Exception {
        HttpHeaders headers = new HttpHeaders();
        headers.set(HttpHeaders.HOST, host + ":" + PORT);
        ResponseEntity<String> answer = rest.exchange("http://127.0.0.1:" + PORT + "/api/v1/pop/info/GetInfo",
                HttpMethod.POST, new HttpEntity<>(headers), String.class);
        return MAPPER.readTree(answer.getBody()).path("data");
    }

    /**
     * Adds or replaces the session for one ticket in aasSessions; with() creates that object if it
     * is absent, and the write happens under the data lock.
     */
    private void session(String ticket, String sessionInfo) throws Exception {
        ObjectNode sessions = StandInForTests.STAND_IN.data().with("aasSessions");
        synchronized (StandInForTests.STAND_IN.data()) {
            sessions.set(ticket, MAPPER.readTree(sessionInfo));
        }
    }

    /**
     * Saves a non-builtin organization with creator id 1 and flushes it, so that the JDBC queries
     * and the migration see it at once.
     */
    private void organization(String name) {
        OrganizationEntity entity = new OrganizationEntity();
        entity.setName(name);
        entity.setBuiltin(false);
        entity.setCreatorId(1L);
        organizationRepository.saveAndFlush(entity);
    }

    private List<String> roles(String accountName) {
        return jdbc.queryForList(ROLES_OF_USER, String.class, accountName);
    }

    /**
     * Joins each row's columns with ':', for example PUBLIC_CONNECT and 5 give 'PUBLIC_CONNECT:5'.
     * Column 1 must not be NULL, because the StringBuilder constructor rejects null, while a NULL
     * in a later column appends the text 'null'.
     */
    private List<String> rows(String sql) {
        return jdbc.query(sql, (rs, i) -> {
            StringBuilder row = new StringBuilder(rs.getString(1));
            for (int c = 2; c <= rs.getMetaData().getColumnCount(); c++) {
                row.append(':').append(rs.getString(c));
            }
            return row.toString();
        });
    }
}
