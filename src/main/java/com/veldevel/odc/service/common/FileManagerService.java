/*
 * Turns a file stored in a user's bucket directory into a temporary download link. It builds the
 * file path and the user's directory path, rejects paths that leave that directory or do not
 * exist, uploads the file to cloud object storage and returns a download URL for the uploaded
 * object.
 */
package com.veldevel.odc.service.common;

import com.veldevel.odc.core.authority.util.SkipAuthorize;
import com.veldevel.odc.core.shared.PreConditions;
import com.veldevel.odc.core.shared.Verify;
import com.veldevel.odc.server.web.model.DownloadFileRequest;
import com.veldevel.odc.service.common.model.FileBucket;
import com.veldevel.odc.service.objectstorage.cloud.CloudObjectStorageService;

import java.io.File;
import java.io.IOException;
import java.net.URL;

import org.apache.commons.lang3.StringUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
@SkipAuthorize("odc internal usage")
public class FileManagerService {

    @Autowired
    private FileManager fileManager;
    @Autowired
    private CloudObjectStorageService cloudObjectStorageService;

    public String download(String userId, DownloadFileRequest request) throws IOException {
        // A null or empty bucket defaults to ASYNC; a name that is not a FileBucket constant makes
        // valueOf throw IllegalArgumentException.
        FileBucket fileBucket =
                StringUtils.isEmpty(request.getBucket()) ? FileBucket.ASYNC : FileBucket.valueOf(request.getBucket());
        String downloadPath =
                fileManager.generatePath(true, fileManager.pathMap.get(fileBucket), userId, request.getFileName());
        // The expected path is the user's directory without the file name; checking the file
        // against it rejects names such as "../other" that resolve outside it.
        String expectedPath = fileManager.generatePath(false, fileManager.pathMap.get(fileBucket), userId);
        File file = new File(downloadPath);
        PreConditions.validNoPathTraversal(file, expectedPath);
        PreConditions.validExists(file);
        // Each call uploads a fresh temporary copy, and the returned object name is what the URL
        // points to.
        String objectName = cloudObjectStorageService.uploadTemp(request.getFileName(), file);
        URL url = cloudObjectStorageService.generateDownloadUrl(objectName, request.getExpiration());
        // Fails if the storage service returned no URL.
        Verify.notNull(url, "url");
        return url.toString();
    }
}
