package com.veldevel.odc.service.objectstorage.cloud.model;

import lombok.Data;

import org.springframework.boot.context.properties.ConfigurationProperties;
import org.springframework.context.annotation.Configuration;

/**
 * The OSS settings (odc.cloud.oss.*): the bucket that callers put objects into and that temporary
 * files go to, the keys of the server's account, and the role whose STS credentials callers get.
 */
@Data
@Configuration
@ConfigurationProperties(prefix = "odc.cloud.oss")
public class OssConfiguration {
    /**
     * Region and endpoint of the bucket; the STS settings further down are used separately,
     * through stsEndpoint.
     */
    private String regionId;
    private String endpoint;
    /**
     * These are the keys of the server's own account. Callers get STS credentials of arnRole
     * rather than these.
     */
    private String accessKeyId;
    private String accessKeySecret;
    private String bucketName;
    private String arnRole;
    private String roleSessionName;
    private String stsEndpoint;
}
