/*
 * Pairs an object's metadata with a stream of its content.
 */
package com.veldevel.odc.service.objectstorage.model;

import java.io.InputStream;

import lombok.Data;

@Data
public class StorageObject {
    private ObjectMetadata metadata;
    private InputStream content;
}
