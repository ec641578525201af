/*
 * Checks the dispatch checker and DLM environment under the public-cloud base. The submit check is
 * expected to accept a record whose port and IP differ from this host, while the executor check
 * rejects another host name. Unreadable JSON in either field counts as this machine. The DLM
 * environment needs no sys tenant user. An audited proxy call is stored in the audit repository
 * with SUCCESS but is not shipped to slsLogs in the data tree.
 */
package com.veldevel.odc.service.dispatch;

import com.veldevel.odc.common.json.JsonUtils;
import com.veldevel.odc.metadb.audit.AuditEventRepository;
import com.veldevel.odc.metadb.task.TaskEntity;
import com.veldevel.odc.service.common.model.HostProperties;
import com.veldevel.odc.service.schedule.DlmEnvironment;
import com.veldevel.odc.service.task.model.ExecutorInfo;
import com.veldevel.odc.test.PublicCloudTestBase;
import com.veldevel.odc.test.StandInForTests;

import java.util.HashMap;
import java.util.Map;

import org.junit.jupiter.api.Assertions;
import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.web.client.RestTemplate;

public class TaskDispatchCheckerTest extends PublicCloudTestBase {
    @Autowired
    private TaskDispatchChecker checker;
    @Autowired
    private HostProperties hostProperties;
    @Autowired
    private DlmEnvironment dlmEnvironment;
    @Autowired
    private AuditEventRepository auditEventRepository;

    @Test
    public void isTaskEntitySubmitOnThisMachine_sameHostOtherPortAndIp_true() {
        ExecutorInfo info = new ExecutorInfo(hostProperties);
        info.setPort(info.getPort() + 1);
        // Only the host name stays equal, yet the submit check still answers true.
        info.setHostIp("10.0.0.9");
        TaskEntity task = new TaskEntity();
        task.setSubmitter(JsonUtils.toJson(info));
        Assertions.assertTrue(checker.isTaskEntitySubmitOnThisMachine(task));
    }

    @Test
    public void isTaskEntityOnThisMachine_otherHost_false() {
        ExecutorInfo info = new ExecutorInfo(hostProperties);
        // Only the host name changes, so the executor check must compare it.
        info.setHostName("other-host");
        TaskEntity task = new TaskEntity();
        task.setExecutor(JsonUtils.toJson(info));
        Assertions.assertFalse(checker.isTaskEntityOnThisMachine(task));
    }

    @Test
    public void isTaskEntityOnThisMachine_unreadableJson_true() {
        TaskEntity task = new TaskEntity();
        task.setExecutor("{not json");
        // Neither string parses, and both checks answer true instead of throwing.
        task.setSubmitter("[1,");
        Assertions.assertTrue(checker.isTaskEntityOnThisMachine(task));
        Assertions.assertTrue(checker.isTaskEntitySubmitOnThisMachine(task));
    }

    @Test
    public void isSysTenantUserRequired_public_false() {
        Assertions.assertFalse(dlmEnvironment.isSysTenantUserRequired());
    }

    @Test
    public void auditedCall_public_recordedAndDropped() {
        Map<String, String> body = new HashMap<>();
        body.put("callerUid", "7301");
        body.put("callerType", "customer");
        body.put("customerId", "7301");
        body.put("callerBid", "26842");
        body.put("requestId", "r-7301");
        body.put("realHttpUri", "/api/v2/config/systemConfigs");
        body.put("realHttpMethod", "GET");
        String answer = new RestTemplate().postForObject(
                "http://127.0.0.1:" + PORT + "/api/v2/aliyun/generic/PostOdcHttp", body, String.class);
        // The inner JSON is embedded as a string, so its quotes arrive escaped in the raw answer.
        Assertions.assertTrue(answer.contains("\\\"successful\\\":true"), answer);
        Assertions.assertEquals("SUCCESS",
                auditEventRepository.findByUsernameAndAction("7301", "QUERY_SYSTEM_CONFIG").get(0).getResult());
        // findValuesAsText collects every userName at any depth under slsLogs. A missing slsLogs
        // gives an empty list, so the assert holds.
        Assertions.assertFalse(
                StandInForTests.STAND_IN.data().path("slsLogs").findValuesAsText("userName").contains("7301"));
    }
}
