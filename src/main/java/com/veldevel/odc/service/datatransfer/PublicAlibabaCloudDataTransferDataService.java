/*
 * Imports a file that already sits in cloud object storage into the data transfer service. It
 * downloads the object to a temporary file, passes that file's stream to
 * DataTransferService.upload under the object's last path segment, and records which stored file
 * name came from which object. The temporary file is deleted whether or not the upload succeeds.
 */
package com.veldevel.odc.service.datatransfer;

import com.veldevel.odc.core.authority.util.SkipAuthorize;
import com.veldevel.odc.core.shared.PreConditions;
import com.veldevel.odc.core.shared.constant.ResourceType;
import com.veldevel.odc.server.web.model.UploadBaseRequest;
import com.veldevel.odc.service.datatransfer.model.UploadFileResult;
import com.veldevel.odc.service.flow.task.OssTaskReferManager;
import com.veldevel.odc.service.objectstorage.cloud.CloudObjectStorageService;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;

import lombok.NonNull;

import org.apache.commons.io.FileUtils;
import org.apache.commons.lang.StringUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
@SkipAuthorize("odc internal usage")
public class PublicAlibabaCloudDataTransferDataService {

    @Autowired
    private OssTaskReferManager taskReferManager;
    @Autowired
    private CloudObjectStorageService cloudObjectStorageService;
    @Autowired
    private DataTransferService transferService;

    public UploadFileResult upload(@NonNull UploadBaseRequest request) throws IOException {

        String objectName = request.getObjectName();
        File tempFile = cloudObjectStorageService.downloadToTempFile(objectName);
        // A null temporary file is reported as a missing ODC_FILE resource named by the object
        // name.
        PreConditions.validExists(ResourceType.ODC_FILE, "fileName", objectName, () -> tempFile != null);
        try {
            // The name after the last "/" is used, e.g. "a/b/data.csv" gives "data.csv"; without a
            // slash lastIndexOf returns -1, so the whole name is kept.
            UploadFileResult info = transferService.upload(new FileInputStream(tempFile),
                    objectName.substring(objectName.lastIndexOf("/") + 1));
            // The file-name-to-object mapping is stored only when the upload produced a non-blank
            // file name.
            if (StringUtils.isNotBlank(info.getFileName())) {
                taskReferManager.put(info.getFileName(), objectName);
            }
            return info;
        } finally {
            // deleteQuietly suppresses errors, so a failed delete never hides the upload's result
            // or exception.
            FileUtils.deleteQuietly(tempFile);
        }
    }
}
