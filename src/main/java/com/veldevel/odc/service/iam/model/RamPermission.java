package com.veldevel.odc.service.iam.model;

import java.util.Set;

/**
 * A permission that the RAM check grants: actions on the resources an identifier names.
 */
public record RamPermission(String resourceIdentifier, Set<String> actions) {
}
