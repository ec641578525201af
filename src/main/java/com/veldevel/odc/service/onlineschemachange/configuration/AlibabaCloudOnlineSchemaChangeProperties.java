/*
 * Binds settings under odc.osc, currently the cloud instance ids allowed for online schema change,
 * and is rebuilt when the configuration is refreshed.
 */
package com.veldevel.odc.service.onlineschemachange.configuration;

import java.util.List;

import org.springframework.boot.context.properties.ConfigurationProperties;
import org.springframework.boot.context.properties.NestedConfigurationProperty;
import org.springframework.cloud.context.config.annotation.RefreshScope;
import org.springframework.context.annotation.Configuration;

import lombok.Data;

@RefreshScope
@Configuration
@ConfigurationProperties(prefix = "odc.osc")
@Data
public class AlibabaCloudOnlineSchemaChangeProperties {

    @NestedConfigurationProperty
    private CloudProperties cloud;

    @Data
    public static class CloudProperties {
        /**
         * Bound from odc.osc.cloud.enabled-instance-ids.
         */
        private List<String> enabledInstanceIds;
    }

}
