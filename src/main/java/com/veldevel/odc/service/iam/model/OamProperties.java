package com.veldevel.odc.service.iam.model;

import org.springframework.boot.context.properties.ConfigurationProperties;
import org.springframework.context.annotation.Configuration;

import lombok.Data;

/**
 * Bound from the "apsara.oam" properties: the region whose OAM roles are checked and the OAM
 * endpoint with its access key.
 */
@Configuration
@ConfigurationProperties(prefix = "apsara.oam")
@Data
public class OamProperties {
    /**
     * Each field stays null when its property is unset; nothing here requires them.
     */
    private String regionName;
    private String endpoint;
    private String accessKeyId;
    private String accessKeySecret;
}
