/*
 * Maps one row of iam_user_role: a user holds a role inside an organization, and the row records
 * its creator. The key comes from the database identity column.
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
@Table(name = "iam_user_role")
public class UserRoleEntity {
    @Id
    @GeneratedValue(strategy = GenerationType.IDENTITY)
    private Long id;
    private Long userId;
    private Long roleId;
    private Long organizationId;
    private Long creatorId;
}
