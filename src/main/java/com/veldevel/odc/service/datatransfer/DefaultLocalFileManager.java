package com.veldevel.odc.service.datatransfer;

/**
 * Base of the environment-specific managers of local data transfer files; this program's
 * environments add nothing to it.
 */
public class DefaultLocalFileManager {}
