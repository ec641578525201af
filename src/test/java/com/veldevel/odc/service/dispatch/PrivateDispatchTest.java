/*
 * Checks two answers under the private-cloud base. A task whose executor JSON comes from this
 * host's properties is on this machine, while one differing only by port is not. The DLM
 * environment here requires a sys tenant user.
 */
package com.veldevel.odc.service.dispatch;

import com.veldevel.odc.common.json.JsonUtils;
import com.veldevel.odc.metadb.task.TaskEntity;
import com.veldevel.odc.service.common.model.HostProperties;
import com.veldevel.odc.service.schedule.DlmEnvironment;
import com.veldevel.odc.service.task.model.ExecutorInfo;
import com.veldevel.odc.test.PrivateCloudTestBase;

import org.junit.jupiter.api.Assertions;
import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;

public class PrivateDispatchTest extends PrivateCloudTestBase {
    @Autowired
    private TaskDispatchChecker checker;
    @Autowired
    private HostProperties hostProperties;
    @Autowired
    private DlmEnvironment dlmEnvironment;

    @Test
    public void isThisMachine_wholeInfoMatchesOrOtherPort() {
        TaskEntity task = new TaskEntity();
        task.setExecutor(JsonUtils.toJson(new ExecutorInfo(hostProperties)));
        Assertions.assertTrue(checker.isTaskEntityOnThisMachine(task));
        ExecutorInfo info = new ExecutorInfo(hostProperties);
        // Only the port changes, so the false result comes from the port alone.
        info.setPort(info.getPort() + 1);
        Assertions.assertFalse(checker.isThisMachine(info));
    }

    @Test
    public void isSysTenantUserRequired_private_true() {
        Assertions.assertTrue(dlmEnvironment.isSysTenantUserRequired());
    }
}
