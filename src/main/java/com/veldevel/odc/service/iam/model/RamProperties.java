package com.veldevel.odc.service.iam.model;

import org.springframework.boot.context.properties.ConfigurationProperties;
import org.springframework.context.annotation.Configuration;

import lombok.Data;

/**
 * Bound from the "apsara.ram" properties: the region and the endpoint of the RAM permission check.
 */
@Configuration
@ConfigurationProperties(prefix = "apsara.ram")
@Data
public class RamProperties {
    /**
     * Both stay null when unset; no default region or endpoint is applied here.
     */
    private String regionName;
    private String endpoint;
}
