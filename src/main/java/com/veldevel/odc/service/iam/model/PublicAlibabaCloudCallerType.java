/*
 * Lists caller types with their names and decides which are supported: only CUSTOMER, SUB and STS.
 * String input is matched to a name ignoring case, so "assumeduser" fails but "ASSUMEDROLEUSER"
 * yields STS.
 */
package com.veldevel.odc.service.iam.model;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

import lombok.NonNull;

public enum PublicAlibabaCloudCallerType {
    PARTNER("partner"),
    CUSTOMER("customer"),
    SUB("sub"),

    STS("AssumedRoleUser"),

    IMPERSONATEDUSER("ImpersonatedUser");

    private final String callerTypeName;

    /**
     * Builds a new set on each call, so a caller may change the returned set without affecting
     * later calls.
     */
    public static Set<PublicAlibabaCloudCallerType> getSupportedTypes() {
        return new HashSet<>(Arrays.asList(CUSTOMER, SUB, STS));
    }

    public static boolean supports(@NonNull PublicAlibabaCloudCallerType callerType) {
        return getSupportedTypes().contains(callerType);
    }

    /**
     * An unknown name throws IllegalArgumentException rather than returning false; "partner"
     * resolves to PARTNER and returns false.
     */
    public static boolean supports(@NonNull String callerType) {
        return supports(valueFrom(callerType));
    }

    /**
     * Scans the constants in declaration order and returns the first match. Lombok's NonNull makes
     * a null argument throw NullPointerException.
     */
    public static PublicAlibabaCloudCallerType valueFrom(@NonNull String callerTypeName) {
        for (PublicAlibabaCloudCallerType callerType : PublicAlibabaCloudCallerType.values()) {
            if (callerType.getCallerTypeName().equalsIgnoreCase(callerTypeName)) {
                return callerType;
            }
        }
        throw new IllegalArgumentException("Unknown callerType " + callerTypeName);
    }

    PublicAlibabaCloudCallerType(String callerType) {
        this.callerTypeName = callerType;
    }

    public String getCallerTypeName() {
        return callerTypeName;
    }
}
