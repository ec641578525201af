package com.veldevel.odc.core.shared;

import com.veldevel.odc.core.shared.exception.UnexpectedException;

/**
 * Checks of the server's own state; a failure is an unexpected error, not a bad argument.
 */
public class Verify {

    public static <T> T notNull(T obj, String name) {
        // Same shape as PreConditions.notNull, but the failure answers 500 instead of 400.
        if (obj == null) {
            throw new UnexpectedException(name + " cannot be null");
        }
        return obj;
    }
}
