/*
 * Request for a permission check of a sub user under a parent account and an organization. Region
 * and endpoint come from the RamProperties bean looked up in the Spring context at construction.
 */
package com.veldevel.odc.service.iam.model;

import com.veldevel.odc.service.common.util.SpringContextUtil;

import lombok.Data;

@Data
public class RamCheckReq {
    private String region;

    private String endpoint;

    /**
     * 子用户的uid
     */
    private String subUserPk;

    /**
     * 父用户的uid, 指一级帐号的uid
     */
    private String parentPk;

    /**
     * 用户创建的组织的ID
     */
    private Long userOrgId;

    /**
     * Copies region and endpoint once, so later changes to the properties do not reach an existing
     * request.
     */
    public RamCheckReq(String subUserPk, String parentPk, Long userOrgId) {
        RamProperties ramProperties = SpringContextUtil.getBean(RamProperties.class);
        region = ramProperties.getRegionName();
        endpoint = ramProperties.getEndpoint();
        this.subUserPk = subUserPk;
        this.parentPk = parentPk;
        this.userOrgId = userOrgId;
    }
}
