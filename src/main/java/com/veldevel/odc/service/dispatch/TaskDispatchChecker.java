package com.veldevel.odc.service.dispatch;

import com.veldevel.odc.metadb.task.TaskEntity;
import com.veldevel.odc.service.task.model.ExecutorInfo;

/**
 * Tells whether a task's executor or submitter is this machine.
 */
public interface TaskDispatchChecker {

    boolean isThisMachine(ExecutorInfo info);

    boolean isTaskEntityOnThisMachine(TaskEntity taskEntity);

    /**
     * About where the task was submitted, as opposed to isTaskEntityOnThisMachine.
     */
    boolean isTaskEntitySubmitOnThisMachine(TaskEntity taskEntity);
}
