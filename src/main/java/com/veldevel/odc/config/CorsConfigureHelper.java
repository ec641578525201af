package com.veldevel.odc.config;

import java.util.List;

import org.springframework.beans.factory.annotation.Value;
import org.springframework.security.config.annotation.web.builders.HttpSecurity;
import org.springframework.stereotype.Component;
import org.springframework.web.cors.CorsConfiguration;
import org.springframework.web.cors.UrlBasedCorsConfigurationSource;

/**
 * Cross-origin calls are allowed only from the origins of odc.web.cors.allowed-origins; with none
 * configured, CORS handling is off.
 */
@Component
public class CorsConfigureHelper {

    @Value("${odc.web.cors.allowed-origins:}")
    private List<String> allowedOrigins;

    public void configure(HttpSecurity http) throws Exception {
        if (allowedOrigins == null || allowedOrigins.isEmpty()) {
            http.cors().disable();
            return;
        }
        CorsConfiguration configuration = new CorsConfiguration();
        configuration.setAllowedOriginPatterns(allowedOrigins);
        configuration.addAllowedHeader("*");
        configuration.addAllowedMethod("*");
        configuration.setAllowCredentials(true);
        UrlBasedCorsConfigurationSource source = new UrlBasedCorsConfigurationSource();
        source.registerCorsConfiguration("/**", configuration);
        http.cors().configurationSource(source);
    }

}
