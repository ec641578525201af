package com.veldevel.odc.service.iam.model;

import lombok.Data;

/**
 * A user of the earlier account table, found by its Aliyun PK when it first logs in with a ticket.
 */
@Data
public class UserInfo {
    private Long id;
    private String name;
    private String aliyunPk;
    private String password;
}
