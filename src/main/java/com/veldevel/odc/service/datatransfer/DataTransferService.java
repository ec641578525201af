/*
 * Writes an uploaded stream to disk as an import file of the logged-in user and returns the stored
 * name, the uploaded name and the size. FileManager builds the path from the IMPORT folder and the
 * user id, and AuthenticationFacade supplies that id, so upload only works inside an authenticated
 * request.
 */
package com.veldevel.odc.service.datatransfer;

import com.veldevel.odc.common.util.StringUtils;
import com.veldevel.odc.core.authority.util.SkipAuthorize;
import com.veldevel.odc.core.shared.PreConditions;
import com.veldevel.odc.service.common.FileManager;
import com.veldevel.odc.service.common.model.FileBucket;
import com.veldevel.odc.service.datatransfer.model.UploadFileResult;
import com.veldevel.odc.service.iam.auth.AuthenticationFacade;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.FileUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
@SkipAuthorize("odc internal usage")
public class DataTransferService {
    private static final Logger log = LoggerFactory.getLogger(DataTransferService.class);

    @Autowired
    private FileManager fileManager;
    @Autowired
    private AuthenticationFacade authenticationFacade;

    /**
     * Stores the content as an import file of the current user (IMPORT folder), under a new unique
     * name that ends with the uploaded file name.
     */
    public UploadFileResult upload(InputStream inputStream, String fileName) throws IOException {
        PreConditions.notBlank(fileName, "fileName");
        // The random prefix keeps uploads with the same name apart; for example, report.csv is
        // stored as <uuid>-report.csv and does not overwrite an earlier report.csv.
        String storedName = StringUtils.uuid() + "-" + fileName;
        // Throws AccessDeniedException when no user is logged in, because the user id is part of
        // the folder path.
        File file = new File(fileManager.generatePath(true, fileManager.pathMap.get(FileBucket.IMPORT),
                authenticationFacade.currentUserIdStr(), storedName));
        // Creates any missing parent folders of the target before writing.
        FileUtils.copyInputStreamToFile(inputStream, file);
        UploadFileResult result = new UploadFileResult();
        result.setFileName(storedName);
        result.setOriginalFileName(fileName);
        // The size is read back from the written file, so it is the number of bytes actually
        // stored.
        result.setFileSize(file.length());
        log.info("Import file stored, fileName={}, size={}", storedName, file.length());
        return result;
    }
}
