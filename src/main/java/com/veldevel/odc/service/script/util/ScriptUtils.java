package com.veldevel.odc.service.script.util;

import com.veldevel.odc.core.shared.PreConditions;

public class ScriptUtils {
    private static final String SCRIPT_BASE_BUCKET = "script";

    /**
     * The bucket of the server's object storage that holds the user's scripts, e.g. "script/12".
     */
    public static String getPersonalBucketName(String userIdStr) {
        // The id is not checked to be numeric; any non-empty string becomes the bucket suffix.
        PreConditions.notEmpty(userIdStr, "userIdStr");
        return SCRIPT_BASE_BUCKET + "/" + userIdStr;
    }
}
