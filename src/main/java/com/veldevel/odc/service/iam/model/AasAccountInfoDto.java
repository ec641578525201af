package com.veldevel.odc.service.iam.model;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import lombok.Data;

/**
 * The session info that the account service answers for a login ticket.
 */
@Data
@JsonIgnoreProperties(ignoreUnknown = true)
public class AasAccountInfoDto {
    private String aliyunID;
    private String aliyunPK;
    private String aliyunUserName;
    /**
     * The primary account's PK of a SUB or STS account.
     */
    private String parentPk;
    /**
     * The assumed role of an STS account.
     */
    private String roleName;
    /**
     * ignoreUnknown covers unknown property names only, not an origin or structure name outside
     * these enums.
     */
    private UserOrigin origin;
    private AccountStructureEnum accountStructure;

    public enum UserOrigin {
        APSARA_OPS_SITE,
        APSARA_USER_SITE
    }

    public enum AccountStructureEnum {
        PRIMARY,
        SUB,
        STS
    }
}
