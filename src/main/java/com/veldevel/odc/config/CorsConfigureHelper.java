package com.veldevel.odc.config;

import org.springframework.security.config.annotation.web.builders.HttpSecurity;
import org.springframework.stereotype.Component;

/**
 * No caller of the server makes cross-origin calls, so CORS handling is off.
 */
@Component
public class CorsConfigureHelper {

    public void configure(HttpSecurity http) throws Exception {
        // No response then carries CORS headers, so browsers refuse cross-origin calls to the
        // server.
        http.cors().disable();
    }

}
