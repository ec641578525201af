package com.veldevel.odc.service.dispatch;

import com.veldevel.odc.common.json.JsonUtils;
import com.veldevel.odc.metadb.task.TaskEntity;
import com.veldevel.odc.service.common.model.HostProperties;
import com.veldevel.odc.service.task.model.ExecutorInfo;

import java.util.Objects;

import lombok.NonNull;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.annotation.Profile;
import org.springframework.stereotype.Component;

/**
 * In the public cloud variant, matching compares only host names, unlike the private cloud
 * checker, which compares the whole ExecutorInfo.
 */
@Component
@Profile("publicAliyun")
public class PublicAlibabaCloudTaskDispatchChecker implements TaskDispatchChecker {

    @Autowired
    private HostProperties hostProperties;

    /**
     * Check if the executor information has the host name of this machine
     *
     * @param info executor information to be checked
     * @return true or false .
     */
    @Override
    public boolean isThisMachine(@NonNull ExecutorInfo info) {
        ExecutorInfo currentExecutorInfo = new ExecutorInfo(hostProperties);
        // All other ExecutorInfo fields are ignored, and two null host names count as a match.
        return Objects.equals(info.getHostName(), currentExecutorInfo.getHostName());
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
        // The same rule applies to the submitter: if none can be read, the task counts as
        // submitted here.
        if (submitterInfo == null) {
            return true;
        }
        return isThisMachine(submitterInfo);
    }
}
