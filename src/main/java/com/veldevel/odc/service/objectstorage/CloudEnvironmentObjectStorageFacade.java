package com.veldevel.odc.service.objectstorage;

import com.veldevel.odc.core.authority.util.SkipAuthorize;
import com.veldevel.odc.core.shared.PreConditions;
import com.veldevel.odc.core.shared.constant.ResourceType;
import com.veldevel.odc.service.iam.auth.AuthenticationFacade;
import com.veldevel.odc.service.objectstorage.cloud.CloudObjectStorageService;
import com.veldevel.odc.service.objectstorage.model.ObjectMetadata;
import com.veldevel.odc.service.objectstorage.model.StorageObject;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.FileUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

/**
 * The server's object storage as seen from the cloud: objects that callers put into the cloud
 * bucket are copied into it.
 */
@Service
@SkipAuthorize("odc internal usage")
public class CloudEnvironmentObjectStorageFacade {

    @Autowired
    private CloudObjectStorageService cloudObjectStorageService;
    @Autowired
    private ObjectStorageFacade objectStorageFacade;
    @Autowired
    private AuthenticationFacade authenticationFacade;

    /**
     * Copies the object of the cloud bucket into the bucket of the server's object storage, as an
     * object of the current user named by the last part of objectName.
     */
    public ObjectMetadata putObjectFromCloudStorage(String bucketName, String objectName) throws IOException {
        // Null means the cloud bucket has no such object; the next line turns that into a
        // not-found error on objectName.
        File file = cloudObjectStorageService.downloadToTempFile(objectName);
        PreConditions.validExists(ResourceType.ODC_FILE, "objectName", objectName, () -> file != null);
        // Try-with-resources closes the stream before the finally block deletes the file.
        try (InputStream inputStream = new FileInputStream(file)) {
            // The stored length is the size of the downloaded file in bytes.
            return objectStorageFacade.putObject(bucketName, objectName, authenticationFacade.currentUserId(),
                    file.length(), inputStream);
        } finally {
            // The temp file is removed whether the put succeeds or fails.
            FileUtils.deleteQuietly(file);
        }
    }

    /**
     * Reads from the server's own storage, not from the cloud bucket.
     */
    public StorageObject loadObject(String bucketName, String objectId) {
        return objectStorageFacade.loadObject(bucketName, objectId);
    }
}
