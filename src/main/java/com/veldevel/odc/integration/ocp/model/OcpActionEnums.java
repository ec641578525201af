/*
 * Two action names; getName returns the constructor's string, for example ListOmsWhiteIps for
 * LIST_OMS_WHITE_IPS.
 */
package com.veldevel.odc.integration.ocp.model;

public enum OcpActionEnums {


    LIST_OMS_WHITE_IPS("ListOmsWhiteIps"),
    DESCRIBE_TENANT_SECURITY_IP_GROUPS("DescribeTenantSecurityIpGroups");


    OcpActionEnums(String action) {
        this.name = action;
    }

    private final String name;

    public String getName() { return this.name;}

}
