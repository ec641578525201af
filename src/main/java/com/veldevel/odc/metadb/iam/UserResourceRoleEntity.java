package com.veldevel.odc.metadb.iam;

import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.Table;

import lombok.Data;

/**
 * A role of a user on one resource, such as a project role (resourceId = the project's id).
 */
@Data
@Entity
@Table(name = "iam_user_resource_role")
public class UserResourceRoleEntity {
    @Id
    @GeneratedValue(strategy = GenerationType.IDENTITY)
    private Long id;
    private Long userId;
    private Long resourceId;
    /**
     * The role is free text; no enum mapping limits which role names can be stored.
     */
    private String resourceRole;
    private Long organizationId;
}
