/*
 * A link row of iam_role_permission that joins a role to a permission by id within an
 * organization; the ids are plain Long columns, not JPA relations.
 */
package com.veldevel.odc.metadb.iam;

import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.Table;

import lombok.Data;

@Data
@Entity
@Table(name = "iam_role_permission")
public class RolePermissionEntity {
    @Id
    @GeneratedValue(strategy = GenerationType.IDENTITY)
    private Long id;
    private Long roleId;
    private Long organizationId;
    private Long permissionId;
    private Long creatorId;
}
