/*
 * Carries whether a permission check passed, along with a list of permissions.
 */
package com.veldevel.odc.service.iam.model;

import java.util.List;

import lombok.AllArgsConstructor;
import lombok.Data;

@Data
@AllArgsConstructor
public class RamCheckResult {

    private boolean permitted;

    private List<RamPermission> permissions;
}
