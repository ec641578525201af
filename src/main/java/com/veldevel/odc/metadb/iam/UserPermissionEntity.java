/*
 * Maps one row of iam_user_permission, linking a user, a permission and an organization. The
 * database identity column assigns the key, and Lombok @Data generates accessors and equality over
 * every field, id included.
 */
package com.veldevel.odc.metadb.iam;

import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.Table;

import lombok.Data;

/**
 * A permission granted to a user directly.
 */
@Data
@Entity
@Table(name = "iam_user_permission")
public class UserPermissionEntity {
    @Id
    @GeneratedValue(strategy = GenerationType.IDENTITY)
    private Long id;
    private Long userId;
    private Long permissionId;
    private Long organizationId;
    private Long creatorId;
}
