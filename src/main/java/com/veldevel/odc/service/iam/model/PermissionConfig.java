/*
 * Actions allowed on one resource, named by its id and type; `User` keeps lists of these.
 */
package com.veldevel.odc.service.iam.model;

import com.veldevel.odc.core.shared.constant.ResourceType;

import java.util.List;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

@Data
@NoArgsConstructor
@AllArgsConstructor
public class PermissionConfig {
    private Long resourceId;
    private ResourceType resourceType;
    private List<String> actions;
}
