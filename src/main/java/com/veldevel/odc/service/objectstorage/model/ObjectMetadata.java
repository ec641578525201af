package com.veldevel.odc.service.objectstorage.model;

import lombok.Data;

/**
 * An object of the server's own object storage: objectId names it in its bucket and keeps the
 * suffix of objectName.
 */
@Data
public class ObjectMetadata {
    private String objectId;
    private String bucketName;
    private String objectName;
    private Long creatorId;
    /**
     * Size of the content. ScriptService stores it as the script's contentLength.
     */
    private Long totalLength;
}
