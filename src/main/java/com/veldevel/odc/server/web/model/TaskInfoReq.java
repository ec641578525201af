package com.veldevel.odc.server.web.model;

import lombok.Data;

/**
 * A task whose result object is mapped by OssTaskReferManager; expiration of the answered URL in
 * milliseconds.
 */
@Data
public class TaskInfoReq {
    private Long taskId;
    /**
     * Boxed milliseconds; an omitted value arrives as null.
     */
    private Long expiration;
}
