package com.veldevel.odc.service.integration.model;

import org.apache.commons.lang3.StringUtils;
import org.springframework.web.util.UriComponentsBuilder;

import lombok.Data;

/**
 * The settings of an OAuth2 single sign-on integration.
 */
@Data
public class SSOIntegrationConfig {
    private String clientId;
    private String authUri;
    private String redirectUrl;
    private String scope;
    private String logoutUrl;

    /**
     * The authorization endpoint that a user is sent to for login, asking for a code for this
     * client and the redirect URL.
     */
    public String resolveLoginRedirectUrl() {
        // Without an authUri there is no login redirect, and null says so.
        if (StringUtils.isBlank(authUri)) {
            return null;
        }
        // fromHttpUrl accepts only an http or https URL. A null clientId or redirectUrl still adds
        // its parameter, with no value.
        UriComponentsBuilder builder = UriComponentsBuilder.fromHttpUrl(authUri)
                .queryParam("response_type", "code").queryParam("client_id", clientId)
                .queryParam("redirect_uri", redirectUrl);
        if (StringUtils.isNotBlank(scope)) {
            builder.queryParam("scope", scope);
        }
        // encode() percent-encodes characters that are not allowed in each part; scope "openid
        // profile" becomes "openid%20profile".
        return builder.encode().toUriString();
    }

    /**
     * Where the user is sent to log out of the identity provider.
     */
    public String resolveLogoutUrl() {
        // A blank logoutUrl is answered as null, so callers need test only for null.
        return StringUtils.isBlank(logoutUrl) ? null : logoutUrl;
    }
}
