/*
 * Each string comes from 24 secure random bytes, URL-safe Base64 without padding, so it is 32
 * characters of letters, digits, - and _.
 */
package com.veldevel.odc.common.security;

import java.security.SecureRandom;
import java.util.Base64;

public class PasswordUtils {
    private static final SecureRandom RANDOM = new SecureRandom();

    public static String random() {
        byte[] bytes = new byte[24];
        RANDOM.nextBytes(bytes);
        return Base64.getUrlEncoder().withoutPadding().encodeToString(bytes);
    }
}
