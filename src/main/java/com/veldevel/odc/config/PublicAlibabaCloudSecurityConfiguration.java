/*
 * Sets up Spring Security for the publicAliyun profile so that every request not explicitly
 * ignored must be authenticated by a pre-authentication filter, with no security context kept
 * between requests. The filter hands its token to the AuthenticationManager built in
 * configure(AuthenticationManagerBuilder) around the injected user-details service, and reports
 * outcomes to the custom success and failure handlers. Separately, init registers a consumer with
 * SystemConfigService that forces the data export setting to false for callers whose bid is in the
 * configured disable list.
 */
package com.veldevel.odc.config;

import com.veldevel.odc.common.trace.TraceContextHolder;
import com.veldevel.odc.common.util.StringUtils;
import com.veldevel.odc.service.config.SystemConfigService;
import com.veldevel.odc.service.iam.auth.CustomAuthenticationFailureHandler;
import com.veldevel.odc.service.iam.auth.CustomAuthenticationSuccessHandler;
import com.veldevel.odc.service.iam.auth.PublicAlibabaCloudPreAuthenticatedProcessingFilter;

import java.util.List;

import javax.annotation.PostConstruct;

import org.apache.commons.collections4.CollectionUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.annotation.Configuration;
import org.springframework.context.annotation.Profile;
import org.springframework.security.authentication.AuthenticationManager;
import org.springframework.security.config.annotation.authentication.builders.AuthenticationManagerBuilder;
import org.springframework.security.config.annotation.web.builders.HttpSecurity;
import org.springframework.security.config.annotation.web.builders.WebSecurity;
import org.springframework.security.config.annotation.web.configuration.WebSecurityConfigurerAdapter;
import org.springframework.security.core.userdetails.AuthenticationUserDetailsService;
import org.springframework.security.web.authentication.preauth.AbstractPreAuthenticatedProcessingFilter;
import org.springframework.security.web.authentication.preauth.PreAuthenticatedAuthenticationProvider;
import org.springframework.security.web.authentication.preauth.PreAuthenticatedAuthenticationToken;
import org.springframework.security.web.context.NullSecurityContextRepository;
import org.springframework.security.web.context.SecurityContextRepository;
import org.springframework.web.servlet.LocaleResolver;

/**
 * @Description: an authentication processing of version on CLOUD
 */
@Profile("publicAliyun")
@Configuration
public class PublicAlibabaCloudSecurityConfiguration extends WebSecurityConfigurerAdapter {

    private static final Logger log = LoggerFactory.getLogger(PublicAlibabaCloudSecurityConfiguration.class);

    @Autowired
    private CorsConfigureHelper corsConfigureHelper;

    @Autowired
    private LocaleResolver localeResolver;

    @Autowired
    private com.veldevel.odc.core.authority.SecurityManager securityManager;

    @Autowired
    private CustomAuthenticationSuccessHandler customAuthenticationSuccessHandler;

    @Autowired
    private CustomAuthenticationFailureHandler customAuthenticationFailureHandler;

    @Autowired
    private AuthenticationUserDetailsService<PreAuthenticatedAuthenticationToken> userDetailsService;

    @Autowired
    private SystemConfigService systemConfigService;

    @Autowired
    private PublicAlibabaCloudProperties cloudProperties;

    @Autowired
    private CommonSecurityProperties commonSecurityProperties;

    /**
     * Runs after injection finishes, so systemConfigService and cloudProperties are already set
     * when consumeSystemConfig is registered.
     */
    @PostConstruct
    public void init() {
        systemConfigService.addConfigurationConsumer(this::consumeSystemConfig);
        log.info("[publicAliyun] add feature disable predicate.");
    }

    @Override
    protected void configure(AuthenticationManagerBuilder auth) {
        PreAuthenticatedAuthenticationProvider preAuthProvider = new PreAuthenticatedAuthenticationProvider();
        preAuthProvider.setPreAuthenticatedUserDetailsService(userDetailsService);
        auth.authenticationProvider(preAuthProvider);
    }

    @Override
    public void configure(WebSecurity web) {
        // Matching paths skip the security filter chain entirely: static resources, the auth
        // whitelist and everything under /api/v2/aliyun/generic/, so the pre-authentication filter
        // never runs for them.
        web.ignoring().antMatchers(commonSecurityProperties.getStaticResources()).and().ignoring()
                .antMatchers(commonSecurityProperties.getAuthWhitelist())
                .and().ignoring().antMatchers("/api/v2/aliyun/generic/**");
    }

    @Override
    protected void configure(HttpSecurity http) throws Exception {
        corsConfigureHelper.configure(http);
        // With NullSecurityContextRepository nothing is saved to or loaded from the session, so
        // each request has to be authenticated again by the filter.
        http.setSharedObject(SecurityContextRepository.class, new NullSecurityContextRepository());
        http.authorizeRequests().anyRequest().authenticated();
        http.csrf().disable();
        // The custom filter takes the slot of AbstractPreAuthenticatedProcessingFilter, and
        // authenticationManager() is the manager built in configure(AuthenticationManagerBuilder),
        // so its tokens reach the pre-authenticated provider.
        http.addFilterAt(getAuthenticationFilter(this.authenticationManager()),
                AbstractPreAuthenticatedProcessingFilter.class);
        http.oauth2Client().disable();
    }

    private PublicAlibabaCloudPreAuthenticatedProcessingFilter getAuthenticationFilter(
            AuthenticationManager authenticationManager) {
        // A fresh filter is made per call and wired to the given manager and to the shared success
        // and failure handlers.
        PublicAlibabaCloudPreAuthenticatedProcessingFilter filter =
                new PublicAlibabaCloudPreAuthenticatedProcessingFilter(securityManager, localeResolver);
        filter.setAuthenticationManager(authenticationManager);
        filter.setAuthenticationSuccessHandler(customAuthenticationSuccessHandler);
        filter.setAuthenticationFailureHandler(customAuthenticationFailureHandler);
        return filter;
    }

    /**
     * Changes the passed configuration in place; it can only set DATA_EXPORT_ENABLED to false,
     * never to true.
     */
    private void consumeSystemConfig(com.veldevel.odc.service.config.model.Configuration configuration) {
        List<String> callerBids = cloudProperties.getExportDisableCallerBidList();
        // A null or empty list means no caller is restricted, so the configuration is left as it
        // was.
        if (CollectionUtils.isEmpty(callerBids)) {
            return;
        }

        if (!SystemConfigService.DATA_EXPORT_ENABLED.equals(configuration.getKey())) {
            return;
        }

        // The bid is read from TraceContextHolder at the moment the consumer runs, and a null or
        // empty bid leaves the value unchanged. Example: with the list [a, b], bid b sets the
        // value to false, while bid c or no bid keeps the stored value.
        String callerBid = TraceContextHolder.getCallerBid();
        if (StringUtils.isNotEmpty(callerBid) && callerBids.contains(callerBid)) {
            configuration.setValue("false");
        }
    }

}
