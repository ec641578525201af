package com.veldevel.odc.service.objectstorage.cloud.model;

import lombok.Data;

/**
 * Where the cloud bucket is and how to reach it; the endpoint is host[:port] without a scheme.
 */
@Data
public class ObjectStorageConfiguration {
    private CloudProvider cloudProvider;
    private String region;
    private String endpoint;
    private String accessKeyId;
    private String accessKeySecret;
    private String bucketName;
    /**
     * The role and session name serve only the AssumeRole request; the access key signs both that
     * request and the OSS calls.
     */
    private String roleArn;
    private String roleSessionName;

    public enum CloudProvider {
        ALIBABA_CLOUD
    }
}
