/*
 * Chooses the login and logout URLs for the private-cloud profile by matching the request address
 * against two configured domains, an ops site and a user site, each with its own login and logout
 * URL; both methods share the same matching rules, and the bean exists only when the privateAliyun
 * profile is active.
 */
package com.veldevel.odc.service.info;

import com.veldevel.odc.core.authority.util.SkipAuthorize;
import com.veldevel.odc.service.common.util.WebRequestUtils;
import com.veldevel.odc.service.iam.model.AasProperties;

import javax.servlet.http.HttpServletRequest;

import org.apache.commons.lang.StringUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.annotation.Profile;
import org.springframework.stereotype.Service;

@Service
@Profile("privateAliyun")
@SkipAuthorize("odc internal usage")
public class ApsaraInfoAdapter implements InfoAdapter {

    @Autowired
    private AasProperties aasProperties;

    @Override
    public String getLoginUrl(HttpServletRequest request) {
        // The ops domain is tested before the user domain, so an address containing both, or a
        // user domain that contains the ops domain, resolves to the ops URL; matching is a
        // case-insensitive substring test, and a null domain never matches.
        String requestAddress = WebRequestUtils.getRequestAddress(request);
        if (StringUtils.containsIgnoreCase(requestAddress, aasProperties.getOpsSiteDomain())) {
            return aasProperties.getOpsSiteLoginUrl();
        }
        if (StringUtils.containsIgnoreCase(requestAddress, aasProperties.getUserSiteDomain())) {
            return aasProperties.getUserSiteLoginUrl();
        }
        // No domain matched, so no login URL is offered.
        return null;
    }

    @Override
    public String getLogoutUrl(HttpServletRequest request) {
        String requestAddress = WebRequestUtils.getRequestAddress(request);
        // Same check order as login: ops site first, then user site, else null.
        if (StringUtils.containsIgnoreCase(requestAddress, aasProperties.getOpsSiteDomain())) {
            return aasProperties.getOpsSiteLogoutUrl();
        }
        if (StringUtils.containsIgnoreCase(requestAddress, aasProperties.getUserSiteDomain())) {
            return aasProperties.getUserSiteLogoutUrl();
        }
        return null;
    }

    @Override
    public String getSupportGroupQRCodeUrl() {
        // No support QR code exists in this deployment.
        return null;
    }

    @Override
    public boolean isPasswordLoginEnabled() {
        // Login goes only through the site URLs above, never by password.
        return false;
    }
}
