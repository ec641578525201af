package com.veldevel.odc.service.dispatch;

import com.veldevel.odc.common.json.JsonUtils;
import com.veldevel.odc.metadb.task.TaskEntity;
import com.veldevel.odc.service.common.model.HostProperties;
import com.veldevel.odc.service.task.model.ExecutorInfo;

import lombok.NonNull;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.annotation.Profile;
import org.springframework.stereotype.Component;

/**
 * In the private cloud variant, a machine matches only when the whole ExecutorInfo equals this
 * host's, not just the host name.
 */
@Component
@Profile("privateAliyun")
public class ApsaraTaskDispatchChecker implements TaskDispatchChecker {

    @Autowired
    private HostProperties hostProperties;

    /**
     * Check if the executor information matches this machine
     *
     * @param info executor information to be checked
     * @return true or false .
     */
    @Override
    public boolean isThisMachine(@NonNull ExecutorInfo info) {
        ExecutorInfo currentExecutorInfo = new ExecutorInfo(hostProperties);
        // Matching relies on ExecutorInfo.equals, so every field it compares has to agree.
        return currentExecutorInfo.equals(info);
    }

    /**
     * Check if the {@code taskEntity} is bound to executor and the executor is this machine
     *
     * @param taskEntity task entity
     * @return true or false
     */
    @Override
    public boolean isTaskEntityOnThisMachine(@NonNull TaskEntity taskEntity) {
        ExecutorInfo executorInfo = JsonUtils.fromJson(taskEntity.getExecutor(), ExecutorInfo.class);
        // When no executor info can be read, the task counts as being on this machine.
        if (executorInfo == null) {
            return true;
        }
        return isThisMachine(executorInfo);
    }

    /**
     * Check if the {@code taskEntity} is created on this machine
     *
     * @param taskEntity task entity
     * @return true or false
     */
    @Override
    public boolean isTaskEntitySubmitOnThisMachine(@NonNull TaskEntity taskEntity) {
        ExecutorInfo submitterInfo = JsonUtils.fromJson(taskEntity.getSubmitter(), ExecutorInfo.class);
        // When no submitter info can be read, the task counts as submitted here.
        if (submitterInfo == null) {
            return true;
        }
        return isThisMachine(submitterInfo);
    }
}
