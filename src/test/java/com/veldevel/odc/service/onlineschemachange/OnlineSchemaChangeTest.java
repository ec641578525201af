/*
 * Tests the online-schema-change connection validator and the project-creation valve against
 * tenant, worker and project records kept in the shared StandInForTests.STAND_IN JSON tree.
 * setUp() writes the omsWhiteIps list before each test. tenant() then adds a tenant under a fresh
 * number n, with its ob_oms IP group and worker list, and config() and params() build inputs that
 * name that tenant. After createProject returns an id, record() and tenantOf() look up the written
 * entries under the data lock.
 */
package com.veldevel.odc.service.onlineschemachange;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.ObjectNode;
import com.veldevel.odc.core.shared.constant.ErrorCodes;
import com.veldevel.odc.core.shared.exception.UnsupportedException;
import com.veldevel.odc.service.connection.model.ConnectionConfig;
import com.veldevel.odc.service.onlineschemachange.model.OnlineSchemaChangeScheduleTaskParameters;
import com.veldevel.odc.service.onlineschemachange.oms.exception.OmsException;
import com.veldevel.odc.service.onlineschemachange.publicloud.pipeline.AlibabaCloudCreateOmsProjectValve;
import com.veldevel.odc.service.onlineschemachange.publicloud.valid.AlibabaCloudOscConnectionConfigValidator;
import com.veldevel.odc.test.PublicCloudTestBase;
import com.veldevel.odc.test.StandInForTests;

import java.util.concurrent.CompletableFuture;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

import org.junit.jupiter.api.Assertions;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;

public class OnlineSchemaChangeTest extends PublicCloudTestBase {
    /**
     * Gives each tenant() call its own number, so ids such as osc-c1, osc-t1 and osc-u1 do not
     * collide between tests that share the static data tree.
     */
    private static final AtomicInteger SEQ = new AtomicInteger();
    /**
     * The same two addresses that setUp() writes to omsWhiteIps, as one comma-separated string for
     * a security IP group.
     */
    private static final String OMS_IPS = "10.9.0.1,10.9.0.2";

    @Autowired
    private AlibabaCloudOscConnectionConfigValidator validator;
    @Autowired
    private AlibabaCloudCreateOmsProjectValve valve;

    /**
     * putArray replaces any earlier omsWhiteIps array, so every test starts with exactly these two
     * entries.
     */
    @BeforeEach
    public void setUp() {
        ObjectNode data = StandInForTests.STAND_IN.data();
        synchronized (data) {
            data.putArray("omsWhiteIps").add("10.9.0.1").add("10.9.0.2");
        }
    }

    /**
     * valid() must return without throwing for obcluster1; the test makes no other assertion.
     */
    @Test
    public void valid_EnabledCluster_Accepted() {
        ConnectionConfig config = new ConnectionConfig();
        config.setClusterName("obcluster1");
        validator.valid(config);
    }

    /**
     * Another cluster name is refused with an UnsupportedException that carries
     * ErrorCodes.OscNotEnabled.
     */
    @Test
    public void valid_OtherCluster_OscNotEnabled() {
        ConnectionConfig config = new ConnectionConfig();
        config.setClusterName("obcluster2");
        UnsupportedException e = assertThrows(UnsupportedException.class, () -> validator.valid(config));
        assertEquals(ErrorCodes.OscNotEnabled, e.getErrorCode());
    }

    @Test
    public void createProject_ObOmsHoldsIps_DataSourceOfUidAndProjectOnFirstWorker() {
        String n = tenant("10.9.0.2,10.1.1.1,10.9.0.1", 0, "w-first", "w-second");
        String projectId = valve.createProject(config(n), null, 11L, params(n));
        JsonNode project = record("omsProjects", projectId);
        assertEquals("w-first", project.path("workerGradeId").asText());
        JsonNode dataSource = record("omsDataSources", project.path("sourceEndpointId").asText());
        assertEquals("osc-u" + n, dataSource.path("uid").asText());
        // textValue() is null both for a missing field and for JSON null, so either answer passes.
        assertNull(dataSource.path("vpcId").textValue());
    }

    /**
     * The ob_oms group starts without the allow-list IPs and obOmsAddedAfterCalls is 3; the test
     * expects creation to keep trying until the group holds the IPs, and then to succeed.
     */
    @Test
    public void createProject_IpsJoinObOmsLater_RetriedUntilCreated() {
        String n = tenant("10.1.1.1", 3, "w-1");
        String projectId = valve.createProject(config(n), null, 12L, params(n));
        assertNotNull(record("omsProjects", projectId));
        // securityIps of the first group is read as one string, so contains() finds each IP
        // regardless of its position.
        String obOms = tenantOf(n).path("securityIpGroups").path(0).path("securityIps").asText();
        assertTrue(obOms.contains("10.9.0.1") && obOms.contains("10.9.0.2"));
    }

    /**
     * With obOmsAddedAfterCalls at 1000, ob_oms does not get the IPs in time; the IPs go into a
     * second group, ob_oms_2, and creation must still end with PARAM_ERROR within 20 seconds.
     */
    @Test
    public void createProject_IpsInAllowListButStillRefused_FailsBeforeTimeout() throws Exception {
        String n = tenant("10.1.1.1", 1000, "w-1");
        CompletableFuture<String> creation =
                CompletableFuture.supplyAsync(() -> valve.createProject(config(n), null, 15L, params(n)));
        // once the retries have begun, the OMS IPs join another ob_oms group that OMS does not read
        long deadline = System.currentTimeMillis() + 10000;
        // Leaves once obOmsAddedAfterCalls reads 998 or less, or once 10 seconds have passed.
        while (tenantOf(n).path("obOmsAddedAfterCalls").asInt() > 998 && System.currentTimeMillis() < deadline) {
            Thread.sleep(50);
        }
        ObjectNode data = StandInForTests.STAND_IN.data();
        synchronized (data) {
            ((ObjectNode) tenantOf(n)).withArray("securityIpGroups").addObject()
                    .put("securityIpGroupName", "ob_oms_2").put("securityIps", OMS_IPS);
        }
        // CompletableFuture.get wraps the task's exception, so the OmsException comes from
        // getCause(); a TimeoutException would not match and would fail assertThrows.
        ExecutionException e = assertThrows(ExecutionException.class, () -> creation.get(20, TimeUnit.SECONDS));
        assertEquals("PARAM_ERROR", ((OmsException) e.getCause()).getErrorCode());
    }

    /**
     * A tenant name that the data does not contain makes creation fail, and the caller receives an
     * OmsException with code NOT_FOUND.
     */
    @Test
    public void createProject_OtherOmsError_Thrown() {
        String n = tenant(OMS_IPS, 0, "w-1");
        ConnectionConfig config = config(n);
        config.setTenantName("no-such-tenant");
        OmsException e = assertThrows(OmsException.class, () -> valve.createProject(config, null, 13L, params(n)));
        assertEquals("NOT_FOUND", e.getErrorCode());
    }

    /**
     * No workers are registered for the uid, so the valve must throw IllegalStateException with a
     * message that names the schedule id 14 passed in.
     */
    @Test
    public void createProject_NoWorkerInstance_ErrorNamesSchedule() {
        String n = tenant(OMS_IPS, 0);
        IllegalStateException e = assertThrows(IllegalStateException.class,
                () -> valve.createProject(config(n), null, 14L, params(n)));
        assertTrue(e.getMessage().contains("scheduleId = 14"));
    }

    /**
     * Under the data lock, appends a tenant entry and puts a new workerInstances list for its uid,
     * then returns n; for n = 5 the ids are osc-c5, osc-t5 and osc-u5, matching config("5") and
     * params("5").
     */
    private String tenant(String obOmsIps, int addedAfterCalls, String... workers) {
        String n = String.valueOf(SEQ.incrementAndGet());
        ObjectNode data = StandInForTests.STAND_IN.data();
        synchronized (data) {
            ObjectNode tenant = data.withArray("tenants").addObject().put("instanceId", "osc-c" + n)
                    .put("tenantId", "osc-t" + n).put("uid", "osc-u" + n).put("obOmsAddedAfterCalls", addedAfterCalls);
            tenant.putArray("securityIpGroups").addObject().put("securityIpGroupName", "ob_oms")
                    .put("securityIpGroupType", "normal").put("securityIps", obOmsIps);
            ArrayNode list = data.with("workerInstances").putArray("osc-u" + n);
            for (String worker : workers) {
                list.addObject().put("id", worker);
            }
        }
        return n;
    }

    private JsonNode tenantOf(String n) {
        return find("tenants", "instanceId", "osc-c" + n);
    }

    private JsonNode record(String key, String id) {
        return find(key, "id", id);
    }

    /**
     * Returns the first node in the array under key whose field equals value as text, and the node
     * returned is still live in the shared tree. withArray creates the array if it is absent, and
     * Assertions.fail throws, so its return only satisfies the compiler.
     */
    private JsonNode find(String key, String field, String value) {
        ObjectNode data = StandInForTests.STAND_IN.data();
        synchronized (data) {
            for (JsonNode node : data.withArray(key)) {
                if (node.path(field).asText().equals(value)) {
                    return node;
                }
            }
        }
        return Assertions.fail("no " + key + " entry with " + field + " " + value);
    }

    /**
     * Cluster and tenant names tie this config to the tenant that tenant(n) created; host, port
     * and user point at the local database.
     */
    private ConnectionConfig config(String n) {
        ConnectionConfig config = new ConnectionConfig();
        config.setClusterName("osc-c" + n);
        config.setTenantName("osc-t" + n);
        config.setHost("127.0.0.1");
        config.setPort(3306);
        config.setUsername("root");
        return config;
    }

    private OnlineSchemaChangeScheduleTaskParameters params(String n) {
        OnlineSchemaChangeScheduleTaskParameters params = new OnlineSchemaChangeScheduleTaskParameters();
        params.setUid("osc-u" + n);
        return params;
    }
}
