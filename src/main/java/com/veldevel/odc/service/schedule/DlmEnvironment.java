package com.veldevel.odc.service.schedule;

/**
 * What the data lifecycle management needs from the environment it runs in.
 */
public interface DlmEnvironment {

    /**
     * True when data lifecycle management here requires a sys tenant user.
     */
    boolean isSysTenantUserRequired();
}
