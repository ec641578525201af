/*
 * Supplies login, logout and help details for the publicAliyun profile, reading login and logout
 * URLs from the single SSO integration configuration and the support QR code URL from a property.
 * Whenever no SSO configuration exists, both URL methods return null.
 */
package com.veldevel.odc.service.info;

import com.veldevel.odc.core.authority.util.SkipAuthorize;
import com.veldevel.odc.service.integration.IntegrationService;
import com.veldevel.odc.service.integration.model.SSOIntegrationConfig;

import javax.servlet.http.HttpServletRequest;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.context.annotation.Profile;
import org.springframework.stereotype.Service;

@Service
@Profile("publicAliyun")
@SkipAuthorize("odc internal usage")
public class PublicAlibabaCloudInfoAdapter implements InfoAdapter {
    /**
     * Resolves to null when the property is absent, and getSupportGroupQRCodeUrl then returns
     * null.
     */
    @Value("${odc.help.supportGroupQRCodeUrl:#{null}}")
    private String supportGroupQRCodeUrl;
    @Autowired
    protected IntegrationService integrationService;

    @Override
    public boolean isPasswordLoginEnabled() {
        // Password login is always off; sign-in relies on the SSO integration below.
        return false;
    }

    @Override
    public String getLoginUrl(HttpServletRequest request) {
        // only support one sso integration client registration now.
        SSOIntegrationConfig sSoClientRegistration = integrationService.getSSoIntegrationConfig();
        // No SSO integration is configured, so the caller gets no login URL.
        if (sSoClientRegistration == null) {
            return null;
        }
        // The configuration itself builds the redirect URL sent to the identity provider.
        return sSoClientRegistration.resolveLoginRedirectUrl();
    }

    @Override
    public String getLogoutUrl(HttpServletRequest request) {
        // only support one sso integration client registration now.
        SSOIntegrationConfig sSoClientRegistration = integrationService.getSSoIntegrationConfig();
        // Mirrors getLoginUrl: null without an SSO configuration.
        if (sSoClientRegistration == null) {
            return null;
        }
        return sSoClientRegistration.resolveLogoutUrl();
    }

    @Override
    public String getSupportGroupQRCodeUrl() {
        return supportGroupQRCodeUrl;
    }
}
