/*
 * A JPA row of iam_role with a generated id. Its type is stored by enum name, and enabled is the
 * flag that RoleRepository.findByUserIdAndEnabled filters on.
 */
package com.veldevel.odc.metadb.iam;

import com.veldevel.odc.core.shared.constant.RoleType;

import java.sql.Timestamp;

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
@Table(name = "iam_role")
public class RoleEntity {
    @Id
    @GeneratedValue(strategy = GenerationType.IDENTITY)
    private Long id;
    private String name;
    private Long organizationId;
    private Boolean builtIn;
    @Enumerated(EnumType.STRING)
    private RoleType type;
    private Long creatorId;
    private Boolean enabled;
    private String description;
    private Timestamp userCreateTime;
    private Timestamp userUpdateTime;
}
