/*
 * A JPA row of iam_permission: an action on a resource identifier within one organization. Its
 * type is stored by enum name, so renaming a PermissionType constant breaks the reading of
 * existing rows.
 */
package com.veldevel.odc.metadb.iam;

import com.veldevel.odc.core.shared.constant.PermissionType;

import javax.persistence.EnumType;
import javax.persistence.Enumerated;
import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.Table;

import lombok.Data;

@Data
@Entity
@Table(name = "iam_permission")
public class PermissionEntity {
    @Id
    @GeneratedValue(strategy = GenerationType.IDENTITY)
    private Long id;
    private Long organizationId;
    private String action;
    private String resourceIdentifier;
    @Enumerated(EnumType.STRING)
    private PermissionType type;
    private Long creatorId;
    private Boolean builtIn;
}
