package com.veldevel.odc.service.common.model;

/**
 * The server's file folders: results of asynchronous tasks, and files uploaded for import.
 */
public enum FileBucket {
    /**
     * The folder name is the lower-cased constant, so renaming a constant moves its folder.
     */
    ASYNC,
    IMPORT
}
