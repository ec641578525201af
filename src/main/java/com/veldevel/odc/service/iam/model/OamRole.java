/*
 * Maps each role name from one role system to an odc role name and a description. UNKNOWN is the
 * entry whose odc role is PROFILE.
 */
package com.veldevel.odc.service.iam.model;

public enum OamRole {
    APSARA_ADMIN("ocp_dev", ApsaraConstants.APSARA_ADMIN, "管理员权限"),
    PUBLIC_CONNECT("ob_dev", ApsaraConstants.PUBLIC_CONNECTION, "公共连接可使用权限，个人连接允许创建, 不允许修改系统配置"),
    PUBLIC_CONNECT_READONLY("ocp_readonly", ApsaraConstants.PUBLIC_CONNECTION_READONLY, "公共连接只读权限，个人连接允许创建"),

    // 没有得到任何返回的
    UNKNOWN("unknown", "PROFILE", "无法查看任何公共连接也无法创建和使用个人连接");


    /**
     * Holds the external name such as ocp_dev; getOdcRole gives the name it maps to, and the
     * description has no getter.
     */
    private String oamRole;
    private String odcRole;
    private String description;

    OamRole(String oamRole, String odcRole, String description) {
        this.oamRole = oamRole;
        this.odcRole = odcRole;
        this.description = description;
    }

    public String getOdcRole() {
        return odcRole;
    }

    public String getOamRole() {
        return oamRole;
    }
}
