/*
 * Role kinds, stored by name in RoleEntity.type; ADMIN only.
 */
package com.veldevel.odc.core.shared.constant;

public enum RoleType {
    ADMIN
}
