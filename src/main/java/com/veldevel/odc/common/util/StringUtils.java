package com.veldevel.odc.common.util;

import java.util.UUID;

public class StringUtils extends org.apache.commons.lang3.StringUtils {

    /**
     * Removes the first of the given prefixes that the string starts with.
     */
    public static String removeFirstStart(String str, String... prefixes) {
        if (str == null) {
            return null;
        }
        // Prefixes are tried in the given order, so put the longer of two overlapping ones first.
        // With "ab" before "abc", "abcd" gives "cd".
        for (String prefix : prefixes) {
            if (str.startsWith(prefix)) {
                return str.substring(prefix.length());
            }
        }
        return str;
    }

    public static String uuid() {
        // The result is 32 hex characters: the random UUID without its four dashes.
        return UUID.randomUUID().toString().replace("-", "");
    }
}
