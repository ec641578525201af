/*
 * Every operation goes through `call`, which checks that cloud settings exist, builds an OSS
 * client from them and runs the action on the configured bucket. `call` also turns OSS errors into
 * server exceptions and shuts the client down. `downloadToTempFile` depends on that translation: a
 * missing key surfaces as `NotFoundException`, which it answers with null.
 */
package com.veldevel.odc.service.objectstorage.cloud;

import com.aliyun.oss.ClientException;
import com.aliyun.oss.OSS;
import com.aliyun.oss.OSSClientBuilder;
import com.aliyun.oss.OSSErrorCode;
import com.aliyun.oss.OSSException;
import com.aliyun.oss.model.GetObjectRequest;
import com.veldevel.odc.common.util.StringUtils;
import com.veldevel.odc.core.authority.util.SkipAuthorize;
import com.veldevel.odc.core.shared.PreConditions;
import com.veldevel.odc.core.shared.constant.ErrorCodes;
import com.veldevel.odc.core.shared.constant.ResourceType;
import com.veldevel.odc.core.shared.exception.ExternalServiceError;
import com.veldevel.odc.core.shared.exception.NotFoundException;
import com.veldevel.odc.core.shared.exception.UnsupportedException;
import com.veldevel.odc.service.objectstorage.cloud.model.CloudEnvConfigurations;
import com.veldevel.odc.service.objectstorage.cloud.model.ObjectStorageConfiguration;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.Date;
import java.util.concurrent.TimeUnit;
import java.util.function.BiFunction;

import org.apache.commons.io.FileUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

/**
 * The cloud bucket of the settings (CloudEnvConfigurations), reached through the OSS client: temporary
 * files put for download, presigned download URLs, and objects fetched into local temp files. The
 * client is built from the settings on each call, so refreshed settings take effect at once.
 */
@Service
@SkipAuthorize("odc internal usage")
public class CloudObjectStorageService {
    private static final Logger log = LoggerFactory.getLogger(CloudObjectStorageService.class);
    /**
     * One hour, that is 3,600,000 ms.
     */
    private static final long DEFAULT_EXPIRATION_MILLIS = TimeUnit.HOURS.toMillis(1);
    /**
     * Prefix of every object written by `uploadTemp`.
     */
    private static final String TEMP_PREFIX = "temp/";

    /**
     * Optional bean: without one the field stays null and every operation throws
     * `UnsupportedException`.
     */
    @Autowired(required = false)
    private CloudEnvConfigurations cloudEnvConfigurations;

    public String uploadTemp(String fileName, File file) throws IOException {
        // This overload opens and closes the file stream; the `InputStream` overload leaves
        // closing to its caller.
        try (InputStream inputStream = new FileInputStream(file)) {
            return uploadTemp(fileName, inputStream);
        }
    }

    /**
     * Puts the content as temp/{uuid}/{fileName} into the cloud bucket and answers that object name.
     */
    public String uploadTemp(String fileName, InputStream inputStream) throws IOException {
        PreConditions.notBlank(fileName, "fileName");
        // `report.csv` becomes `temp/<uuid>/report.csv`, so uploads of the same name never
        // collide. Slashes in `fileName` add path levels.
        String objectName = TEMP_PREFIX + StringUtils.uuid() + "/" + fileName;
        call(objectName, (client, bucket) -> client.putObject(bucket, objectName, inputStream));
        log.info("Temp object uploaded, objectName={}", objectName);
        return objectName;
    }

    /**
     * A presigned GET URL of the object, valid for expirationMillis (one hour when not positive).
     */
    public URL generateDownloadUrl(String objectName, Long expirationMillis) {
        PreConditions.notBlank(objectName, "objectName");
        // A null, zero or negative value gives one hour; 60000 gives a URL that lasts one minute.
        long millis = expirationMillis == null || expirationMillis <= 0 ? DEFAULT_EXPIRATION_MILLIS : expirationMillis;
        // Absolute expiry, computed from this server's wall clock.
        Date expiration = new Date(System.currentTimeMillis() + millis);
        return call(objectName, (client, bucket) -> client.generatePresignedUrl(bucket, objectName, expiration));
    }

    /**
     * Fetches the object into a new temp file; null when the bucket holds no such object.
     */
    public File downloadToTempFile(String objectName) throws IOException {
        PreConditions.notBlank(objectName, "objectName");
        // The file exists before the call, so each failure path below deletes it.
        File file = File.createTempFile("oss-object-", ".tmp");
        try {
            call(objectName, (client, bucket) -> client.getObject(new GetObjectRequest(bucket, objectName), file));
            return file;
        } catch (NotFoundException e) {
            FileUtils.deleteQuietly(file);
            return null;
        } catch (RuntimeException e) {
            FileUtils.deleteQuietly(file);
            throw e;
        }
    }

    private <T> T call(String objectName, BiFunction<OSS, String, T> action) {
        if (cloudEnvConfigurations == null) {
            throw new UnsupportedException("Cloud object storage is not configured under this profile");
        }
        ObjectStorageConfiguration config = cloudEnvConfigurations.getObjectStorageConfiguration();
        // A fresh client per call, closed in `finally`.
        OSS client = new OSSClientBuilder().build(config.getEndpoint(), config.getAccessKeyId(),
                config.getAccessKeySecret());
        try {
            return action.apply(client, config.getBucketName());
        } catch (OSSException e) {
            // Only `NO_SUCH_KEY` becomes `NotFoundException`; every other service error becomes
            // `ExternalServiceError`.
            if (OSSErrorCode.NO_SUCH_KEY.equals(e.getErrorCode())) {
                throw new NotFoundException(ResourceType.ODC_FILE, "objectName", objectName);
            }
            throw new ExternalServiceError(ErrorCodes.ExternalServiceError, e.getErrorMessage(), e);
        } catch (ClientException e) {
            throw new ExternalServiceError(ErrorCodes.ExternalServiceError, e.getErrorMessage(), e);
        } finally {
            client.shutdown();
        }
    }
}
