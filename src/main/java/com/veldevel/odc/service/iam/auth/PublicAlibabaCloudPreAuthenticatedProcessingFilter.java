/*
 * Checks the gateway caller before Spring's pre-authenticated processing runs. The caller is read
 * from the request and must have a supported type, a caller uid and a customer id. It is then
 * stored as a request attribute that getPreAuthenticatedPrincipal hands to the authentication
 * manager. While the chain runs, the caller bid and the locale are set on thread-local holders,
 * and the caller bid is cleared in finally. No security context is kept between requests, so each
 * call authenticates anew.
 */
package com.veldevel.odc.service.iam.auth;

import com.veldevel.odc.common.trace.TraceContextHolder;
import com.veldevel.odc.core.authority.SecurityManager;
import com.veldevel.odc.integration.ocp.model.PublicAlibabaCloudRequest;
import com.veldevel.odc.service.iam.model.PublicAlibabaCloudCallerType;

import java.io.IOException;

import javax.servlet.FilterChain;
import javax.servlet.ServletException;
import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.context.i18n.LocaleContextHolder;
import org.springframework.security.authentication.BadCredentialsException;
import org.springframework.security.core.AuthenticationException;
import org.springframework.security.web.authentication.preauth.AbstractPreAuthenticatedProcessingFilter;
import org.springframework.security.web.context.NullSecurityContextRepository;
import org.springframework.web.servlet.LocaleResolver;

/**
 * Authenticates each request as the caller that the gateway names; the principal is that
 * PublicAlibabaCloudRequest. Without a supported caller the failure handler answers.
 */
public class PublicAlibabaCloudPreAuthenticatedProcessingFilter extends AbstractPreAuthenticatedProcessingFilter {

    private static final Logger log = LoggerFactory.getLogger(PublicAlibabaCloudPreAuthenticatedProcessingFilter.class);
    /**
     * The key is the class name, so it does not clash with other request attributes.
     */
    private static final String CALLER_ATTRIBUTE = PublicAlibabaCloudRequest.class.getName();

    private final LocaleResolver localeResolver;

    public PublicAlibabaCloudPreAuthenticatedProcessingFilter(SecurityManager securityManager,
            LocaleResolver localeResolver) {
        this.localeResolver = localeResolver;
        // NullSecurityContextRepository keeps the authentication from being stored between
        // requests, for example in the HTTP session.
        setSecurityContextRepository(new NullSecurityContextRepository());
        // With false, a failed authentication is rethrown instead of letting the chain go on
        // unauthenticated.
        setContinueFilterChainOnUnsuccessfulAuthentication(false);
    }

    @Override
    public void doFilter(ServletRequest servletRequest, ServletResponse servletResponse, FilterChain chain)
            throws IOException, ServletException {
        HttpServletRequest request = (HttpServletRequest) servletRequest;
        HttpServletResponse response = (HttpServletResponse) servletResponse;
        PublicAlibabaCloudRequest caller = PublicAlibabaCloudRequest.valueFrom(request);
        // A missing caller, an unsupported or unreadable type, or a blank callerUid or customerId
        // each reject the call; isAnyBlank treats null as blank.
        if (caller == null || caller.getCallerType() == null
                || !PublicAlibabaCloudCallerType.supports(caller.getCallerType())
                || StringUtils.isAnyBlank(caller.getCallerUid(), caller.getCustomerId())) {
            unsuccessfulAuthentication(request, response,
                    new BadCredentialsException("caller missing or caller type not supported"));
            return;
        }
        // Set before super.doFilter so that the rest of the chain and the controller see the
        // caller bid and the request's locale.
        TraceContextHolder.setCallerBid(caller.getCallerBid());
        LocaleContextHolder.setLocale(localeResolver.resolveLocale(request));
        request.setAttribute(CALLER_ATTRIBUTE, caller);
        try {
            super.doFilter(request, response, chain);
        } catch (AuthenticationException e) {
            log.info("authentication failed, uri={}, reason={}", request.getRequestURI(), e.getMessage());
        } finally {
            // Cleared in finally so that a pooled thread does not carry this caller's bid into its
            // next request.
            TraceContextHolder.setCallerBid(null);
        }
    }

    @Override
    protected Object getPreAuthenticatedPrincipal(HttpServletRequest request) {
        return request.getAttribute(CALLER_ATTRIBUTE);
    }

    @Override
    protected Object getPreAuthenticatedCredentials(HttpServletRequest request) {
        // A fixed placeholder, because the caller was already checked in doFilter and there is no
        // credential to verify.
        return "N/A";
    }

}
