/*
 * Kinds of permission, stored by name in PermissionEntity.type.
 */
package com.veldevel.odc.core.shared.constant;

public enum PermissionType {
    PRIVATE_RESOURCE, PUBLIC_RESOURCE, SYSTEM
}
