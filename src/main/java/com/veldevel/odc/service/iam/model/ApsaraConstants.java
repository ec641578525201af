/*
 * Shared string names for a login cookie, organization names and role names; the last three are
 * the odc role names that OamRole maps to.
 */
package com.veldevel.odc.service.iam.model;

public class ApsaraConstants {
    public static final String ALIYUNID_TICKET_COOKIE_NAME = "login_aliyunid_ticket";
    public static final String OPS_ORG_NAME = "APSARA_OPS";
    public static final String USER_ORG_NAME_PREFIX = "APSARA_USER";
    public static final String APSARA_ADMIN = "APSARA_ADMIN";
    public static final String PUBLIC_CONNECTION = "PUBLIC_CONNECT";
    public static final String PUBLIC_CONNECTION_READONLY = "PUBLIC_CONNECT_READONLY";
}
