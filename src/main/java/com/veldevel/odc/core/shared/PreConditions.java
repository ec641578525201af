/*
 * Static guards that return the checked value, so a caller can check and assign in one step. A
 * failed check throws BadArgumentException (400), or NotFoundException (404) when a lazily run
 * existence test says false.
 */
package com.veldevel.odc.core.shared;

import com.veldevel.odc.core.shared.constant.ErrorCodes;
import com.veldevel.odc.core.shared.constant.ResourceType;
import com.veldevel.odc.core.shared.exception.BadArgumentException;
import com.veldevel.odc.core.shared.exception.NotFoundException;

import java.io.File;
import java.io.IOException;
import java.util.Collection;
import java.util.function.BooleanSupplier;

import org.apache.commons.lang3.StringUtils;

/**
 * Argument checks; a failed check throws a BadArgumentException or NotFoundException that the
 * client receives as an error.
 */
public class PreConditions {

    public static <T> T notNull(T obj, String parameterName) {
        if (obj == null) {
            throw new BadArgumentException(parameterName + " cannot be null");
        }
        return obj;
    }

    /**
     * Whitespace-only text such as "  " fails here but passes notEmpty below; null fails in both.
     */
    public static String notBlank(String str, String parameterName) {
        if (StringUtils.isBlank(str)) {
            throw new BadArgumentException(parameterName + " cannot be blank");
        }
        return str;
    }

    public static String notEmpty(String str, String parameterName) {
        if (StringUtils.isEmpty(str)) {
            throw new BadArgumentException(parameterName + " cannot be empty");
        }
        return str;
    }

    /**
     * A null collection is rejected like an empty one, and the exception text is the given message
     * as is.
     */
    public static <T extends Collection<?>> T notEmpty(T collection, String parameterName, String message) {
        if (collection == null || collection.isEmpty()) {
            throw new BadArgumentException(message);
        }
        return collection;
    }

    /**
     * The supplier runs only here, once, so the lookup it wraps is not done before the check.
     */
    public static void validExists(ResourceType resourceType, String parameterName, Object parameterValue,
            BooleanSupplier exists) {
        if (!exists.getAsBoolean()) {
            throw new NotFoundException(resourceType, parameterName, parameterValue);
        }
    }

    /**
     * For a missing a.sql the text reads "ODC_FILE not found by fileName=a.sql".
     */
    public static void validExists(File file) {
        validExists(ResourceType.ODC_FILE, "fileName", file.getName(), file::exists);
    }

    /**
     * The canonical path of the file must lie under the expected folder.
     */
    public static void validNoPathTraversal(File file, String expectedPath) throws IOException {
        String canonical = file.getCanonicalPath();
        String base = new File(expectedPath).getCanonicalPath();
        // The separator is appended so that, under base /data/files, /data/files2/x is refused, as
        // is the folder itself; /data/files/../x resolves to /data/x and fails too.
        if (!canonical.startsWith(base + File.separator)) {
            throw new BadArgumentException(ErrorCodes.PathTraversalDetected, new Object[] {file.getPath()}, null);
        }
    }
}
