/*
 * Holds refreshable odc.cloud.* settings for the public Alibaba Cloud deployment, each with a
 * default in its placeholder, exposed through Lombok-generated getters. The security configuration
 * reads the export caller list from here.
 */
package com.veldevel.odc.config;

import java.util.List;

import org.springframework.beans.factory.annotation.Value;
import org.springframework.cloud.context.config.annotation.RefreshScope;
import org.springframework.context.annotation.Configuration;

import lombok.Data;

@Data
@Configuration
@RefreshScope
public class PublicAlibabaCloudProperties {

    @Value("${odc.cloud.ocp.url:}")
    private String ocpUrl;

    @Value("${odc.cloud.ocp.vpc.deploy.id:}")
    private String deployVpcId;

    // 用于关闭某些云账号的导出功能
    @Value("${odc.cloud.export.disable.caller-bid-list:}")
    private List<String> exportDisableCallerBidList;

    /**
     * The placeholder defaults of 3 and 60 seconds match the field initializers.
     */
    @Value("${odc.cloud.ocp.api.connect-timeout-seconds:3}")
    private Integer connectTimeoutSeconds = 3;

    @Value("${odc.cloud.ocp.api.read-timeout-seconds:60}")
    private Integer readTimeoutSeconds = 60;

    /**
     * The default 1048576 equals 1 * 1024 * 1024, the same as the initializer.
     */
    @Value("${odc.cloud.max-response-size:1048576}")
    private long maxResponseSize = 1 * 1024 * 1024;

}
