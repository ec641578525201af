/*
 * Moves one user's personal scripts into another user's personal bucket within one transaction. It
 * looks up the old user's bucket and the script metadata in it, and returns early when the bucket
 * is absent or holds no scripts. Otherwise it creates the new user's bucket record if there is
 * none, then copies each script's content into the new bucket and records fresh script metadata
 * for it. The first script that fails aborts the whole run with an UnexpectedException.
 */
package com.veldevel.odc.service.script;

import com.veldevel.odc.core.shared.exception.UnexpectedException;
import com.veldevel.odc.metadb.objectstorage.BucketEntity;
import com.veldevel.odc.metadb.objectstorage.BucketRepository;
import com.veldevel.odc.metadb.script.ScriptMetaEntity;
import com.veldevel.odc.metadb.script.ScriptMetaRepository;
import com.veldevel.odc.service.objectstorage.ObjectStorageFacade;
import com.veldevel.odc.service.objectstorage.model.ObjectMetadata;
import com.veldevel.odc.service.objectstorage.model.StorageObject;
import com.veldevel.odc.service.script.util.ScriptUtils;

import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Optional;

import org.apache.commons.io.IOUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;
import org.springframework.transaction.annotation.Transactional;

@Component
public class PublicAlibabaCloudScriptMigrator {

    private static final Logger log = LoggerFactory.getLogger(PublicAlibabaCloudScriptMigrator.class);
    @Autowired
    private ScriptService scriptService;
    @Autowired
    private ScriptMetaRepository scriptMetaRepository;
    @Autowired
    private ObjectStorageFacade objectStorageFacade;
    @Autowired
    private BucketRepository bucketRepository;

    /**
     * rollbackFor = Exception.class makes the transaction roll back on checked exceptions as well
     * as on runtime ones.
     */
    @Transactional(rollbackFor = Exception.class)
    public void migrate(Long oldUserId, Long newUserId) {
        String bucketName = ScriptUtils.getPersonalBucketName(oldUserId.toString());
        Optional<BucketEntity> oldBucketOptional = bucketRepository.findByName(bucketName);
        if (!oldBucketOptional.isPresent()) {
            return;
        }
        List<ScriptMetaEntity> scriptMetaEntities = scriptMetaRepository.findByBucketName(bucketName);
        if (scriptMetaEntities.isEmpty()) {
            return;
        }
        log.info("Migrate script start:sourceUserId={};targetUserId={};scripts:{};",
                oldUserId, newUserId, scriptMetaEntities.size());
        String newBucketName = ScriptUtils.getPersonalBucketName(newUserId.toString());
        // saveAndFlush writes the bucket row at once, before any object is put into that bucket
        // below.
        if (!bucketRepository.findByName(newBucketName).isPresent()) {
            BucketEntity bucketEntity = new BucketEntity();
            bucketEntity.setCreatorId(newUserId);
            bucketEntity.setName(newBucketName);
            bucketRepository.saveAndFlush(bucketEntity);
        }
        for (ScriptMetaEntity scriptMeta : scriptMetaEntities) {
            try {
                StorageObject storageObject = objectStorageFacade.loadObject(bucketName, scriptMeta.getObjectId());
                // The content is read into a string once because an InputStream can be consumed
                // only once, yet the content is needed twice: once for the object store and once
                // for saveScriptMeta.
                String content = IOUtils.toString(storageObject.getContent(), StandardCharsets.UTF_8);
                // The stored length comes from the old metadata, not from the decoded string.
                ObjectMetadata objectMetadata = objectStorageFacade.putObject(newBucketName,
                        scriptMeta.getObjectName(),
                        newUserId,
                        scriptMeta.getContentLength(),
                        IOUtils.toInputStream(content, StandardCharsets.UTF_8));
                scriptService.saveScriptMeta(objectMetadata, IOUtils.toInputStream(content, StandardCharsets.UTF_8));
            } catch (Exception e) {
                log.warn("Migrate script failed,error={}", e.getMessage());
                // Wrapping and rethrowing stops the loop at the first failure and lets the
                // transaction roll back.
                throw new UnexpectedException("migrate script failed", e);
            }
        }
        log.info("Migrate script finished:sourceUserId={};targetUserId={};scripts:{};",
                oldUserId, newUserId, scriptMetaEntities.size());
    }

}
