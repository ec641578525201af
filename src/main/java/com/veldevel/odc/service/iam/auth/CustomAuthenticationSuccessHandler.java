/*
 * Handles a successful authentication by writing a debug line with the URI and the user name. It
 * does not write to the response or redirect, so the request goes on unchanged.
 */
package com.veldevel.odc.service.iam.auth;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.security.core.Authentication;
import org.springframework.security.web.authentication.AuthenticationSuccessHandler;
import org.springframework.stereotype.Component;

/**
 * Pre-authenticated logins happen on every call, which then goes on: success is only logged.
 */
@Component
public class CustomAuthenticationSuccessHandler implements AuthenticationSuccessHandler {

    private static final Logger log = LoggerFactory.getLogger(CustomAuthenticationSuccessHandler.class);

    /**
     * Writing to the response here would answer the call before its controller runs, so the method
     * only logs.
     */
    @Override
    public void onAuthenticationSuccess(HttpServletRequest request, HttpServletResponse response,
            Authentication authentication) {
        log.debug("authenticated, uri={}, user={}", request.getRequestURI(), authentication.getName());
    }

}
