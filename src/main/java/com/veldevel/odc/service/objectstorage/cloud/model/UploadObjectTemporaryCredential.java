package com.veldevel.odc.service.objectstorage.cloud.model;

import lombok.Data;

/**
 * An STS credential that lets its holder put the object filePath into the bucket until expiration.
 */
@Data
public class UploadObjectTemporaryCredential {
    private String accessKeyId;
    private String accessKeySecret;
    private String securityToken;
    /**
     * The three values above stop working after this time. It is kept as a string and not parsed
     * here.
     */
    private String expiration;
    private String bucket;
    private String region;
    private String filePath;
}
