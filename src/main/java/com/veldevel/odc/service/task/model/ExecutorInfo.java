package com.veldevel.odc.service.task.model;

import com.veldevel.odc.service.common.model.HostProperties;

import lombok.Data;
import lombok.NoArgsConstructor;

/**
 * The machine that runs or submitted a task, kept as JSON in the task's row.
 */
@Data
@NoArgsConstructor
public class ExecutorInfo {
    private String hostName;
    private String hostIp;
    private Integer port;

    /**
     * Copies the three host fields. A null hostProperties throws NullPointerException.
     */
    public ExecutorInfo(HostProperties hostProperties) {
        this.hostName = hostProperties.getHostName();
        this.hostIp = hostProperties.getHostIp();
        this.port = hostProperties.getPort();
    }
}
