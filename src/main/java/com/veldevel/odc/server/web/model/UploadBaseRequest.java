package com.veldevel.odc.server.web.model;

import lombok.Data;

/**
 * An object that the caller put into the cloud bucket, and the session it is meant for.
 */
@Data
public class UploadBaseRequest {
    private String sid;
    private String objectName;
}
