package com.veldevel.odc.config;

import org.springframework.beans.factory.annotation.Value;
import org.springframework.context.annotation.Configuration;

import lombok.Getter;

/**
 * Paths that the security filters leave alone: static resources, and the API calls that need no
 * login (the error page and the server info).
 */
@Getter
@Configuration
public class CommonSecurityProperties {

    @Value("${odc.web.security.static-resources:/,/index.html,/favicon.ico,/static/**}")
    private String[] staticResources;

    @Value("${odc.web.security.auth-whitelist:/error,/api/v1/pop/info/**}")
    private String[] authWhitelist;

}
