/*
 * Issues STS credentials limited to one object of the cloud bucket. The `AssumeRole` request is
 * built from the cloud settings, the STS endpoint from `OssConfiguration`, and the caller's file
 * name and lifetime. The returned key pair, token and expiry are copied into an
 * `UploadObjectTemporaryCredential`, together with the bucket, region and path they apply to. Each
 * call uses its own client, shut down in `finally`.
 */
package com.veldevel.odc.service.objectstorage.cloud;

import com.aliyuncs.DefaultAcsClient;
import com.aliyuncs.exceptions.ClientException;
import com.aliyuncs.http.ProtocolType;
import com.aliyuncs.profile.DefaultProfile;
import com.aliyuncs.sts.model.v20150401.AssumeRoleRequest;
import com.aliyuncs.sts.model.v20150401.AssumeRoleResponse;
import com.veldevel.odc.core.authority.util.SkipAuthorize;
import com.veldevel.odc.core.shared.constant.ErrorCodes;
import com.veldevel.odc.core.shared.exception.ExternalServiceError;
import com.veldevel.odc.core.shared.exception.UnsupportedException;
import com.veldevel.odc.service.objectstorage.cloud.model.CloudEnvConfigurations;
import com.veldevel.odc.service.objectstorage.cloud.model.ObjectStorageConfiguration;
import com.veldevel.odc.service.objectstorage.cloud.model.OssConfiguration;
import com.veldevel.odc.service.objectstorage.cloud.model.UploadObjectTemporaryCredential;

import lombok.Data;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

/**
 * Temporary credentials for one object of the cloud bucket: STS AssumeRole of the configured role,
 * with a policy that allows putting and getting only that object.
 */
@Service
@SkipAuthorize("odc internal usage")
public class CloudResourceService {
    private static final Logger log = LoggerFactory.getLogger(CloudResourceService.class);
    /**
     * Lower bound on the requested duration; shorter requests are raised to it.
     */
    private static final long MIN_DURATION_SECONDS = 900L;
    /**
     * The two `%s` are filled with the bucket and then the file name. Bucket `b` with file
     * `x/y.txt` gives the resource `acs:oss:*:*:b/x/y.txt`.
     */
    private static final String POLICY = "{\"Version\":\"1\",\"Statement\":[{\"Effect\":\"Allow\","
            + "\"Action\":[\"oss:PutObject\",\"oss:GetObject\"],\"Resource\":[\"acs:oss:*:*:%s/%s\"]}]}";

    /**
     * Optional, so the method fails with `UnsupportedException` when no cloud settings bean
     * exists.
     */
    @Autowired(required = false)
    private CloudEnvConfigurations cloudEnvConfigurations;
    /**
     * Supplies only the STS endpoint.
     */
    @Autowired
    private OssConfiguration ossConfiguration;

    public UploadObjectTemporaryCredential generateTempCredential(GenerateTempCredentialReq req) {
        if (cloudEnvConfigurations == null) {
            throw new UnsupportedException("Cloud object storage is not configured under this profile");
        }
        ObjectStorageConfiguration config = cloudEnvConfigurations.getObjectStorageConfiguration();
        AssumeRoleRequest request = new AssumeRoleRequest();
        request.setSysEndpoint(ossConfiguration.getStsEndpoint());
        request.setSysProtocol(ProtocolType.HTTP);
        request.setRoleArn(config.getRoleArn());
        request.setRoleSessionName(config.getRoleSessionName());
        // 300 becomes 900, while 3600 stays 3600; an unset expiration of 0 also yields 900.
        request.setDurationSeconds(Math.max(req.getExpiration(), MIN_DURATION_SECONDS));
        // The file name goes into the policy JSON as it is.
        request.setPolicy(String.format(POLICY, config.getBucketName(), req.getFileName()));
        DefaultAcsClient client = new DefaultAcsClient(
                DefaultProfile.getProfile(config.getRegion(), config.getAccessKeyId(), config.getAccessKeySecret()));
        try {
            // Performs the STS call. The SDK's `ServerException` extends `ClientException`, so
            // service refusals are also caught below.
            AssumeRoleResponse response = client.getAcsResponse(request);
            UploadObjectTemporaryCredential credential = new UploadObjectTemporaryCredential();
            credential.setAccessKeyId(response.getCredentials().getAccessKeyId());
            credential.setAccessKeySecret(response.getCredentials().getAccessKeySecret());
            credential.setSecurityToken(response.getCredentials().getSecurityToken());
            // The expiry string exactly as STS returns it.
            credential.setExpiration(response.getCredentials().getExpiration());
            credential.setBucket(config.getBucketName());
            credential.setRegion(config.getRegion());
            // The same name the policy allows, so the caller knows which object the credential
            // covers.
            credential.setFilePath(req.getFileName());
            log.info("Temp credential issued, fileName={}, expiration={}", req.getFileName(),
                    credential.getExpiration());
            return credential;
        } catch (ClientException e) {
            throw new ExternalServiceError(ErrorCodes.ExternalServiceError, e.getErrMsg(), e);
        } finally {
            client.shutdown();
        }
    }

    /**
     * The object name and the lifetime of the credential in seconds (at least STS's 900).
     */
    @Data
    public static class GenerateTempCredentialReq {
        private String fileName;
        private long expiration;

        /**
         * Shorthand for building a request from a file name and a lifetime in seconds.
         */
        public static GenerateTempCredentialReq of(String fileName, long expiration) {
            GenerateTempCredentialReq req = new GenerateTempCredentialReq();
            req.setFileName(fileName);
            req.setExpiration(expiration);
            return req;
        }
    }
}
