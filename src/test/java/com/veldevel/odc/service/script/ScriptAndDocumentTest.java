/*
 * Runs the script migrator and the expired-document sweep against the real object storage,
 * repositories and file system. The migration tests store scripts in bucket script/<uid> through
 * ObjectStorageFacade and ScriptService, migrate them to another uid, and check the new bucket's
 * owner, its metas and the stored content. The sweep test ages two files on disk and runs the
 * clearing schedule once.
 */
package com.veldevel.odc.service.script;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.veldevel.odc.metadb.objectstorage.BucketEntity;
import com.veldevel.odc.metadb.objectstorage.BucketRepository;
import com.veldevel.odc.metadb.script.ScriptMetaEntity;
import com.veldevel.odc.metadb.script.ScriptMetaRepository;
import com.veldevel.odc.service.common.FileManager;
import com.veldevel.odc.service.common.model.FileBucket;
import com.veldevel.odc.service.flow.task.ExpiredDocumentClearSchedules;
import com.veldevel.odc.service.objectstorage.ObjectStorageFacade;
import com.veldevel.odc.test.PublicCloudTestBase;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.apache.commons.io.IOUtils;
import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;

/**
 * Script migration between users and the deletion of expired documents.
 */
public class ScriptAndDocumentTest extends PublicCloudTestBase {

    @Autowired
    private PublicAlibabaCloudScriptMigrator migrator;
    @Autowired
    private ScriptService scriptService;
    @Autowired
    private ObjectStorageFacade objectStorageFacade;
    @Autowired
    private BucketRepository bucketRepository;
    @Autowired
    private ScriptMetaRepository scriptMetaRepository;
    @Autowired
    private FileManager fileManager;
    @Autowired
    private ExpiredDocumentClearSchedules expiredDocumentClearSchedules;

    @Test
    public void migrateCopiesScriptsWithMetasToNewUser() throws Exception {
        // Each script's content is built from its name, for example a.sql gives select 'a.sql'; so
        // after migration the expected content can be rebuilt from getObjectName alone.
        for (String name : List.of("a.sql", "b.sql")) {
            String content = "select '" + name + "';";
            // Two separate streams are needed because putObject consumes one and saveScriptMeta
            // reads the other; the length given is the char count, which equals the byte count for
            // this ASCII text.
            scriptService.saveScriptMeta(objectStorageFacade.putObject("script/9001", name, 9001L, content.length(),
                    IOUtils.toInputStream(content, StandardCharsets.UTF_8)),
                    IOUtils.toInputStream(content, StandardCharsets.UTF_8));
        }
        migrator.migrate(9001L, 9002L);
        // The migrated bucket script/9002 must belong to the target user 9002.
        assertEquals(9002L, bucketRepository.findByName("script/9002").get().getCreatorId());
        List<ScriptMetaEntity> metas = scriptMetaRepository.findByBucketName("script/9002");
        assertEquals(2, metas.size());
        for (ScriptMetaEntity meta : metas) {
            String content = "select '" + meta.getObjectName() + "';";
            assertEquals(content, meta.getContentAbstract());
            assertEquals(content, IOUtils.toString(objectStorageFacade.loadObject("script/9002",
                    meta.getObjectId()).getContent(), StandardCharsets.UTF_8));
        }
    }

    @Test
    public void migrateWithoutScriptsOrOldBucketDoesNothing() {
        // Covers two cases: 9011 has an existing but empty bucket, and 9021 has no bucket at all.
        // Neither migration may create a target bucket.
        BucketEntity bucket = new BucketEntity();
        bucket.setName("script/9011");
        bucket.setCreatorId(9011L);
        bucketRepository.saveAndFlush(bucket);
        migrator.migrate(9011L, 9012L);
        migrator.migrate(9021L, 9022L);
        assertFalse(bucketRepository.findByName("script/9012").isPresent());
        assertFalse(bucketRepository.findByName("script/9022").isPresent());
    }

    @Test
    public void expiredDocumentsAreDeletedAndNewerOnesStay() throws Exception {
        // Writes two files into the ASYNC bucket folder for 9031.
        File folder = new File(fileManager.generatePath(false, fileManager.pathMap.get(FileBucket.ASYNC), "9031"));
        File old = new File(folder, "old.csv");
        File recent = new File(folder, "recent.csv");
        Files.writeString(old.toPath(), "old");
        Files.writeString(recent.toPath(), "recent");
        // Ages of 73 and 71 hours bracket 72 hours, and only the older file is expected to be
        // cleared; setLastModified returns false when the file system refuses the time, which
        // fails the test early.
        assertTrue(old.setLastModified(System.currentTimeMillis() - TimeUnit.HOURS.toMillis(73)));
        assertTrue(recent.setLastModified(System.currentTimeMillis() - TimeUnit.HOURS.toMillis(71)));
        expiredDocumentClearSchedules.clearExpiredDocuments();
        assertFalse(old.exists());
        assertTrue(recent.exists());
    }
}
