package com.veldevel.odc.server.web.model;

import lombok.Data;

/**
 * A file of the caller's folder in a bucket of the server's file folders (ASYNC when none);
 * expiration of the answered URL in milliseconds.
 */
@Data
public class DownloadFileRequest {
    private String bucket;
    private String fileName;
    /**
     * Milliseconds, unlike GetSecurityTokenReq, whose expiration is in seconds.
     */
    private Long expiration;
}
