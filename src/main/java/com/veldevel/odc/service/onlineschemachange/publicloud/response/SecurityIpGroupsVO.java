package com.veldevel.odc.service.onlineschemachange.publicloud.response;

import com.fasterxml.jackson.annotation.JsonFormat;
import com.fasterxml.jackson.annotation.JsonFormat.Feature;

import lombok.Data;

/**
 * Properties are matched case-insensitively, so keys such as "SecurityIpGroupName" and
 * "securityIpGroupName" both bind to the same field.
 */
@Data
// 反序列化时字段名忽略大小写
@JsonFormat(with = Feature.ACCEPT_CASE_INSENSITIVE_PROPERTIES)
public class SecurityIpGroupsVO {
    /**
     * 托管实例的 IP 白名单组别名
     */
    private String securityIpGroupName;
    /**
     * 托管实例的 IP 白名单组类型
     */
    private String securityIpGroupType;

    /**
     * 托管实例的 IP 白名单组 IP。
     */
    private String securityIps;
}
