package com.veldevel.odc.metadb.iam;

import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.Table;

import lombok.Data;

/**
 * A user of the earlier account table, keyed by the Aliyun PK it logged in with.
 */
@Data
@Entity
@Table(name = "odc_user_info")
public class UserInfoEntity {
    /**
     * Ids come from the database identity column on insert, so a new entity's id stays null until
     * saved.
     */
    @Id
    @GeneratedValue(strategy = GenerationType.IDENTITY)
    private Long id;
    private String name;
    private String aliyunPk;
    private String password;
}
