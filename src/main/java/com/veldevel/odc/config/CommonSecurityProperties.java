package com.veldevel.odc.config;

import org.springframework.context.annotation.Configuration;

import lombok.Getter;

/**
 * Paths that the security filters leave alone: static resources (the server serves none), and the
 * API calls that need no login (the error page and the server info).
 */
@Getter
@Configuration
public class CommonSecurityProperties {

    private final String[] staticResources = new String[0];

    /**
     * These are Ant patterns, and ** covers every path below info.
     * PrivateAliyunSecurityConfiguration ignores the same info path; keep the two alike.
     */
    private final String[] authWhitelist = new String[] {"/error", "/api/v1/pop/info/**"};

}
