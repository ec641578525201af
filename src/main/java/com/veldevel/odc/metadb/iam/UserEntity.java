/*
 * A JPA row of iam_user with a generated id. accountName is marked unique, and the enum fields
 * type and cipher are stored by name; cipher, whose only value is BCRYPT, is stored beside
 * password.
 */
package com.veldevel.odc.metadb.iam;

import com.veldevel.odc.core.shared.constant.Cipher;
import com.veldevel.odc.core.shared.constant.UserType;

import javax.persistence.Column;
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
@Table(name = "iam_user")
public class UserEntity {
    @Id
    @GeneratedValue(strategy = GenerationType.IDENTITY)
    private Long id;
    @Enumerated(EnumType.STRING)
    private UserType type;
    private String name;
    @Column(unique = true)
    private String accountName;
    private String password;
    private Boolean enabled;
    @Enumerated(EnumType.STRING)
    private Cipher cipher;
    private Boolean active;
    private Long creatorId;
    private Boolean builtIn;
    private Long organizationId;
    private String description;
}
