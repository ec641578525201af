/*
 * Object storage held entirely in the metadata database: each object's bytes sit in one row.
 * `putObject` makes sure the bucket row exists and then saves the object under a freshly generated
 * id. `loadObject` finds it again by bucket name and that id. Both return metadata copied from the
 * entity by matching property names, so the metadata fields are the entity fields that share a
 * name.
 */
package com.veldevel.odc.service.objectstorage;

import com.veldevel.odc.common.util.StringUtils;
import com.veldevel.odc.core.authority.util.SkipAuthorize;
import com.veldevel.odc.core.shared.PreConditions;
import com.veldevel.odc.core.shared.constant.ResourceType;
import com.veldevel.odc.core.shared.exception.NotFoundException;
import com.veldevel.odc.metadb.objectstorage.BucketEntity;
import com.veldevel.odc.metadb.objectstorage.BucketRepository;
import com.veldevel.odc.metadb.objectstorage.StorageObjectEntity;
import com.veldevel.odc.metadb.objectstorage.StorageObjectRepository;
import com.veldevel.odc.service.objectstorage.model.ObjectMetadata;
import com.veldevel.odc.service.objectstorage.model.StorageObject;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.FilenameUtils;
import org.apache.commons.io.IOUtils;
import org.springframework.beans.BeanUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

/**
 * The server's own object storage, kept in the metadata database: buckets and their objects.
 */
@Service("localObjectStorageFacade")
@SkipAuthorize("odc internal usage")
public class ObjectStorageFacade {

    @Autowired
    private BucketRepository bucketRepository;
    @Autowired
    private StorageObjectRepository objectRepository;

    /**
     * Stores the content as a new object of the bucket (made for the user when missing); the object id
     * is a uuid followed by the object name, so it keeps the name's suffix.
     */
    public ObjectMetadata putObject(String bucketName, String objectName, long userId, long totalLength,
            InputStream inputStream) throws IOException {
        // Blank names are rejected before anything is written.
        PreConditions.notBlank(bucketName, "bucketName");
        PreConditions.notBlank(objectName, "objectName");
        // The bucket is created on the first put into it, with the putting user as its creator;
        // later puts reuse it.
        if (!bucketRepository.findByName(bucketName).isPresent()) {
            BucketEntity bucket = new BucketEntity();
            bucket.setName(bucketName);
            bucket.setCreatorId(userId);
            bucketRepository.saveAndFlush(bucket);
        }
        StorageObjectEntity entity = new StorageObjectEntity();
        entity.setBucketName(bucketName);
        // Only the last path segment is kept: `dir/a/report.csv` becomes `report.csv`.
        entity.setObjectName(FilenameUtils.getName(objectName));
        // For example `<uuid>-report.csv`: putting the same name twice creates two objects with
        // different ids.
        entity.setObjectId(StringUtils.uuid() + "-" + entity.getObjectName());
        entity.setCreatorId(userId);
        // Stored as the caller gives it; it is not measured from the content.
        entity.setTotalLength(totalLength);
        // Reads the whole stream into memory. The stream is not closed here, so closing it stays
        // with the caller.
        entity.setContent(IOUtils.toByteArray(inputStream));
        return toMetadata(objectRepository.saveAndFlush(entity));
    }

    public StorageObject loadObject(String bucketName, String objectId) {
        // An unknown object id or a wrong bucket raises `NotFoundException` on the object id.
        StorageObjectEntity entity = objectRepository.findByBucketNameAndObjectId(bucketName, objectId)
                .orElseThrow(() -> new NotFoundException(ResourceType.ODC_FILE, "objectId", objectId));
        StorageObject object = new StorageObject();
        object.setMetadata(toMetadata(entity));
        // The content is an in-memory stream over the stored bytes.
        object.setContent(new ByteArrayInputStream(entity.getContent()));
        return object;
    }

    private static ObjectMetadata toMetadata(StorageObjectEntity entity) {
        ObjectMetadata metadata = new ObjectMetadata();
        BeanUtils.copyProperties(entity, metadata);
        return metadata;
    }
}
