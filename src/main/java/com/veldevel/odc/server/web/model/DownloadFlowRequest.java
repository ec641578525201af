package com.veldevel.odc.server.web.model;

import lombok.Data;

/**
 * A result file of a flow instance (all of its files when fileName is empty); expiration of the
 * answered URL in milliseconds.
 */
@Data
public class DownloadFlowRequest {
    private Long flowInstanceId;
    private String fileName;
    /**
     * Boxed, so an omitted value arrives as null rather than 0.
     */
    private Long expiration;
}
