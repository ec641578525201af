/*
 * Holds settings bound from configuration keys under the apsara.aas prefix: domains and login and
 * logout addresses for an ops site and a user site, plus an OAuth key, secret and address.
 */
package com.veldevel.odc.service.iam.model;

import org.springframework.boot.context.properties.ConfigurationProperties;
import org.springframework.cloud.context.config.annotation.RefreshScope;
import org.springframework.context.annotation.Configuration;

import lombok.Data;

/**
 * Refresh scope lets these values be rebound when the configuration context is refreshed, without
 * restarting the application.
 */
@Configuration
@RefreshScope
@ConfigurationProperties(prefix = "apsara.aas")
@Data
public class AasProperties {
    private String opsSiteDomain;
    private String opsSiteLoginUrl;
    private String opsSiteLogoutUrl;
    private String userSiteDomain;
    private String userSiteLoginUrl;
    private String userSiteLogoutUrl;
    private String oauthKey;
    private String oauthSecret;
    private String oauthUrl;
}
