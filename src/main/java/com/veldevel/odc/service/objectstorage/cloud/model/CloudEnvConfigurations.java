package com.veldevel.odc.service.objectstorage.cloud.model;

/**
 * Settings of the cloud that the server runs in; the object storage clients are built from them.
 */
public interface CloudEnvConfigurations {

    /**
     * Read on every storage call, so an implementation may answer changed settings between calls.
     */
    ObjectStorageConfiguration getObjectStorageConfiguration();
}
