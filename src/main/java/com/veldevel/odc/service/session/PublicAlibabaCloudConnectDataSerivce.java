/*
 * Moves binary data between a database session and cloud object storage. downloadBinaryContent
 * reads one cell of a query result, uploads it as a temporary object and returns a time-limited
 * download URL. uploadFile works the other way: it fetches a stored object into a local temp file,
 * feeds that file to the session's upload and deletes the file afterwards.
 */
package com.veldevel.odc.service.session;

import com.veldevel.odc.core.authority.util.SkipAuthorize;
import com.veldevel.odc.core.shared.constant.ResourceType;
import com.veldevel.odc.core.shared.exception.InternalServerError;
import com.veldevel.odc.core.shared.exception.NotFoundException;
import com.veldevel.odc.server.web.model.DownloadObjectDataReq;
import com.veldevel.odc.server.web.model.UploadBaseRequest;
import com.veldevel.odc.service.common.util.SidUtils;
import com.veldevel.odc.service.objectstorage.cloud.CloudObjectStorageService;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;

import javax.validation.constraints.NotNull;

import org.apache.commons.io.FileUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
@SkipAuthorize("odc internal usage")
public class PublicAlibabaCloudConnectDataSerivce {

    private final static Logger log = LoggerFactory.getLogger(PublicAlibabaCloudConnectDataSerivce.class);
    @Autowired
    private CloudObjectStorageService cloudObjectStorageService;
    @Autowired
    private ConnectConsoleService consoleService;
    @Autowired
    private ConnectSessionService sessionService;

    public URL downloadBinaryContent(DownloadObjectDataReq request) {
        try {
            InputStream inputStream = consoleService.readBinaryData(
                    SidUtils.getSessionId(request.getSid()), request.getSqlId(), request.getRow(), request.getCol());
            // The temp object name joins the SQL id, row and column, so sqlId abc, row 3 and col 1
            // give abc-3-1.data.
            String fileName = String.format("%s-%s-%s.data", request.getSqlId(), request.getRow(), request.getCol());
            String objectName = cloudObjectStorageService.uploadTemp(fileName, inputStream);
            URL url = cloudObjectStorageService.generateDownloadUrl(objectName, request.getExpiration());
            // A null URL is reported as a missing async SQL result for this SQL id.
            if (url == null) {
                throw new NotFoundException(ResourceType.ODC_ASYNC_SQL_RESULT, "SqlId", request.getSqlId());
            }
            return url;
        } catch (IOException exception) {
            log.warn("Failed to download binary data, request={}", request, exception);
            throw new InternalServerError("Unknown Error");
        }
    }

    public String uploadFile(@NotNull UploadBaseRequest request) throws IOException {
        File tempFile = cloudObjectStorageService.downloadToTempFile(request.getObjectName());
        // A null temp file means the named object could not be fetched, and it is reported as a
        // missing file.
        if (tempFile == null) {
            throw new NotFoundException(
                    ResourceType.ODC_FILE, "FileName", request.getObjectName());
        }
        try (InputStream inputStream = new FileInputStream(tempFile)) {
            return sessionService.uploadFile(SidUtils.getSessionId(request.getSid()), inputStream);
        } finally {
            // The finally block removes the temp file whether or not the session upload succeeded;
            // a failed delete is only logged.
            if (!FileUtils.deleteQuietly(tempFile)) {
                log.warn("Failed to delete temp oss tempFile, filePath={}", tempFile.getAbsolutePath());
            }
        }
    }

}
