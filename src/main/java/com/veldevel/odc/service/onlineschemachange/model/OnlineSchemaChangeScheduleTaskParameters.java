package com.veldevel.odc.service.onlineschemachange.model;

import lombok.Data;

/**
 * What one online schema change task works on: the caller's uid, and the table copied into the new
 * table.
 */
@Data
public class OnlineSchemaChangeScheduleTaskParameters {
    private String uid;
    private String databaseName;
    private String originTableName;
    private String newTableName;
}
