/*
 * Wires the private cloud login into Spring Security. The info path bypasses the filter chain
 * entirely. Every other request must be authenticated by the cloud authentication filter, which
 * receives the user detail, permission, RAM check and organization beans and the failure handler
 * injected here. Nothing is kept between requests, so each request is authenticated anew.
 */
package com.veldevel.odc.config;

import com.veldevel.odc.metadb.iam.OrganizationRepository;
import com.veldevel.odc.service.iam.ApsaraPermissionService;
import com.veldevel.odc.service.iam.PrivateAliyunUserDetailService;
import com.veldevel.odc.service.iam.RamCheckService;
import com.veldevel.odc.service.iam.auth.CustomAuthenticationFailureHandler;
import com.veldevel.odc.service.iam.auth.PrivateAliyunAuthenticationFilter;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.annotation.Configuration;
import org.springframework.context.annotation.Profile;
import org.springframework.security.config.annotation.web.builders.HttpSecurity;
import org.springframework.security.config.annotation.web.builders.WebSecurity;
import org.springframework.security.config.annotation.web.configuration.WebSecurityConfigurerAdapter;
import org.springframework.security.config.http.SessionCreationPolicy;
import org.springframework.security.web.authentication.preauth.AbstractPreAuthenticatedProcessingFilter;
import org.springframework.security.web.context.NullSecurityContextRepository;
import org.springframework.security.web.context.SecurityContextRepository;

/**
 * Authentication of the private cloud: every request is logged in by the account service's ticket
 * of its cookie; the server's info (with the login URLs) is open.
 */
@Profile("privateAliyun")
@Configuration
public class PrivateAliyunSecurityConfiguration extends WebSecurityConfigurerAdapter {

    @Autowired
    private PrivateAliyunUserDetailService userDetailService;

    @Autowired
    private ApsaraPermissionService permissionService;

    @Autowired
    private RamCheckService ramCheckService;

    @Autowired
    private OrganizationRepository organizationRepository;

    @Autowired
    private CustomAuthenticationFailureHandler failureHandler;

    @Override
    public void configure(WebSecurity web) {
        // Ignored paths skip every security filter, so requests under /api/v1/pop/info/ run with
        // no authentication at all.
        web.ignoring().antMatchers("/api/v1/pop/info/**");
    }

    @Override
    protected void configure(HttpSecurity http) throws Exception {
        // The null repository neither loads nor saves a security context, and the stateless policy
        // keeps Spring Security from creating a session. Together they stop a login made for one
        // request from carrying over to the next.
        http.setSharedObject(SecurityContextRepository.class, new NullSecurityContextRepository());
        http.sessionManagement().sessionCreationPolicy(SessionCreationPolicy.STATELESS);
        http.authorizeRequests().anyRequest().authenticated();
        http.csrf().disable();
        // The filter takes the pre-authenticated filter's position in the chain. That puts it
        // ahead of the authorization step that enforces the authenticated rule above.
        http.addFilterAt(new PrivateAliyunAuthenticationFilter(userDetailService, permissionService,
                ramCheckService, organizationRepository, failureHandler),
                AbstractPreAuthenticatedProcessingFilter.class);
    }
}
