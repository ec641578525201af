/*
 * Sweeps the folders in FileManager's path map recursively, deletes the files last modified before
 * the retention cutoff and logs how many went. Spring runs it with a fixed delay, so the next run
 * starts only after the previous one finishes.
 */
package com.veldevel.odc.service.flow.task;

import com.veldevel.odc.service.common.FileManager;

import java.io.File;
import java.util.concurrent.TimeUnit;

import org.apache.commons.io.FileUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.scheduling.annotation.Scheduled;

/**
 * Deletes, on a schedule, the files of the server's file folders that are older than
 * odc.file.retention-hours.
 */
public class ExpiredDocumentClearSchedules {
    private static final Logger log = LoggerFactory.getLogger(ExpiredDocumentClearSchedules.class);

    @Autowired
    private FileManager fileManager;
    @Value("${odc.file.retention-hours}")
    private long retentionHours;

    @Scheduled(fixedDelayString = "${odc.file.clear-interval-millis}")
    public void clearExpiredDocuments() {
        // Sets the cutoff time; for example, with retentionHours 24, a file last modified 25 hours
        // ago is older than the deadline and is deleted.
        long deadline = System.currentTimeMillis() - TimeUnit.HOURS.toMillis(retentionHours);
        int deleted = 0;
        for (String folder : fileManager.pathMap.values()) {
            File dir = new File(folder);
            // A folder that does not exist, or is not a directory, is skipped instead of making
            // the sweep fail.
            if (!dir.isDirectory()) {
                continue;
            }
            for (File file : FileUtils.listFiles(dir, null, true)) {
                // listFiles returns only files, so directories stay in place; a file is counted
                // only when its delete succeeds.
                if (file.lastModified() < deadline && file.delete()) {
                    deleted++;
                }
            }
        }
        log.info("Expired documents cleared, retentionHours={}, deleted={}", retentionHours, deleted);
    }
}
