package com.veldevel.odc.service.common;

import com.veldevel.odc.service.common.model.FileBucket;

import java.io.File;
import java.util.EnumMap;
import java.util.Map;

import org.springframework.beans.factory.annotation.Value;
import org.springframework.stereotype.Component;

/**
 * The server's file folders, one per FileBucket under odc.file.root-dir; each holds a folder per user.
 */
@Component
public class FileManager {
    public final Map<FileBucket, String> pathMap = new EnumMap<>(FileBucket.class);

    public FileManager(@Value("${odc.file.root-dir}") String rootDir) {
        for (FileBucket bucket : FileBucket.values()) {
            // For example root "/data" gives "/data/async" for ASYNC where the separator is "/".
            pathMap.put(bucket, rootDir + File.separator + bucket.name().toLowerCase());
        }
    }

    /**
     * Joins the parts into a path; the path of a folder (isFile false) is created when missing.
     */
    public String generatePath(boolean isFile, String... parts) {
        // Parts are joined as given, with nothing dropped or normalized.
        String path = String.join(File.separator, parts);
        if (!isFile) {
            // Existing folders are left as they are; the result of mkdirs is not checked.
            new File(path).mkdirs();
        }
        return path;
    }
}
