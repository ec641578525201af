package com.veldevel.odc.service.onlineschemachange.model;

import lombok.Data;

/**
 * What one online schema change task works on: the caller's uid.
 */
@Data
public class OnlineSchemaChangeScheduleTaskParameters {
    /**
     * BaseCreateOmsProjectValve passes these parameters to the subclass hooks that fill both OMS
     * requests.
     */
    private String uid;
}
