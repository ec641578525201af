package com.veldevel.odc.service.datatransfer;

/**
 * Base of the environment-specific data transfer adapters; this program's environments add nothing
 * to it.
 */
public class DefaultDataTransferAdapter {}
