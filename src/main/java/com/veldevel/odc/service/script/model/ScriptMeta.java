package com.veldevel.odc.service.script.model;

import lombok.Data;

/**
 * A script of a personal script bucket; contentAbstract is the start of its text.
 */
@Data
public class ScriptMeta {
    private Long id;
    private String objectId;
    private String objectName;
    private String bucketName;
    private Long creatorId;
    private Long contentLength;
    /**
     * At most 100 characters, cut by ScriptService from the start of the content.
     */
    private String contentAbstract;
}
