/*
 * Registers files held in cloud object storage for the current user. uploadObject picks a bucket,
 * rejects disallowed file suffixes, and has the storage facade produce metadata for the object;
 * uploadScript reuses it with the script bucket, then loads each stored object and saves it as
 * script metadata. The current user comes from the authentication facade on every call.
 */
package com.veldevel.odc.service.objectstorage;

import com.google.common.collect.Lists;
import com.veldevel.odc.core.authority.util.SkipAuthorize;
import com.veldevel.odc.core.shared.PreConditions;
import com.veldevel.odc.server.web.model.UploadFileRequest;
import com.veldevel.odc.service.common.FileChecker;
import com.veldevel.odc.service.iam.auth.AuthenticationFacade;
import com.veldevel.odc.service.objectstorage.model.ObjectMetadata;
import com.veldevel.odc.service.objectstorage.model.StorageObject;
import com.veldevel.odc.service.script.ScriptService;
import com.veldevel.odc.service.script.model.ScriptMeta;
import com.veldevel.odc.service.script.util.ScriptUtils;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Qualifier;
import org.springframework.stereotype.Service;

@Service
@SkipAuthorize("personal resource")
public class PublicAlibabaCloudUploadService {
    private static final Logger log = LoggerFactory.getLogger(PublicAlibabaCloudUploadService.class);
    /**
     * Root of the personal bucket path built by getPersonalBucketName.
     */
    public static final String ASYNC_TASK_BASE_BUCKET = "async";

    @Autowired
    private AuthenticationFacade authenticationFacade;

    @Autowired
    private ScriptService scriptService;

    @Autowired
    private FileChecker fileChecker;

    @Autowired
    @Qualifier("cloudEnvironmentObjectStorageFacade")
    private CloudEnvironmentObjectStorageFacade cloudEnvironmentObjectStorageFacade;


    public List<ObjectMetadata> uploadObject(UploadFileRequest request) throws IOException {
        // An empty or null bucket on the request falls back to the user's personal bucket, for
        // example "async/42" for user 42 where the file separator is "/".
        String bucketName = StringUtils.isEmpty(request.getBucket()) ? getPersonalBucketName(getUserId())
                : request.getBucket();
        String objectName = request.getObjectName();

        // The suffix check runs before the storage call, so a rejected name never reaches storage.
        fileChecker.validateSuffix(objectName);

        ObjectMetadata objectMetadata = cloudEnvironmentObjectStorageFacade
                .putObjectFromCloudStorage(bucketName, objectName);

        // Callers receive a list, though this method always yields exactly one entry.
        List<ObjectMetadata> res = Lists.newArrayList();
        res.add(objectMetadata);
        return res;
    }


    public List<ScriptMeta> uploadScript(UploadFileRequest request) throws IOException {
        // Overwrites any bucket the caller set, and this change stays on the passed request
        // object.
        request.setBucket(ScriptUtils.getPersonalBucketName(getUserId()));
        List<ObjectMetadata> objectMetadatas = uploadObject(request);

        List<ScriptMeta> res = new ArrayList<>();
        objectMetadatas.forEach(objectMetadata -> {
            String objectKey = objectMetadata.getObjectId();
            // The stored object id is checked again, since it may differ from the requested name.
            fileChecker.validateSuffix(objectKey);
            StorageObject storageObject = cloudEnvironmentObjectStorageFacade
                    .loadObject(objectMetadata.getBucketName(), objectKey);
            // Content and metadata come from the storage copy, not from the request.
            res.add(scriptService.saveScriptMeta(storageObject.getMetadata(), storageObject.getContent()));
        });
        return res;
    }

    private String getUserId() {
        return authenticationFacade.currentUserIdStr();
    }

    public static String getPersonalBucketName(String userIdStr) {
        // Fails fast on an empty id rather than producing a bucket named only "async".
        PreConditions.notEmpty(userIdStr, "userIdStr");

        // File.separator makes the separator platform dependent: "/" on Unix, "\" on Windows.
        return ASYNC_TASK_BASE_BUCKET.concat(File.separator).concat(userIdStr);
    }
}
