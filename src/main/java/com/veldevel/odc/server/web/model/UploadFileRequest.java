package com.veldevel.odc.server.web.model;

import lombok.Data;
import lombok.EqualsAndHashCode;

/**
 * An object of the cloud bucket to copy into a bucket of the server's object storage (the caller's
 * personal bucket when none).
 */
@Data
@EqualsAndHashCode(callSuper = true)
public class UploadFileRequest extends UploadBaseRequest {
    private String bucket;
}
