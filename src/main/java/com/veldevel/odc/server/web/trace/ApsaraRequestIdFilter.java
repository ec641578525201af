package com.veldevel.odc.server.web.trace;

import javax.servlet.annotation.WebFilter;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.context.annotation.Profile;

/**
 * Apsara specific RequestIdFilter
 *
 */
@Profile("privateAliyun")
@WebFilter(urlPatterns = "/api/*")
public class ApsaraRequestIdFilter extends RequestIdFilter {

    /**
     * Active only on the privateAliyun profile. Apart from its own logger, it behaves exactly like
     * RequestIdFilter.
     */
    private static final Logger log = LoggerFactory.getLogger(ApsaraRequestIdFilter.class);

}
