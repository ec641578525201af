package com.veldevel.odc.service.datatransfer.model;

import lombok.Data;

/**
 * A file stored for import: the name it is stored under, the name it was uploaded with, its size.
 */
@Data
public class UploadFileResult {
    private String fileName;
    private String originalFileName;
    /**
     * Bytes on disk after the copy, read from the stored file.
     */
    private Long fileSize;
}
