package com.veldevel.odc.core.authority;

import org.springframework.stereotype.Component;

/**
 * The authority context handed to the login filters. The cloud login filter of this program only
 * receives it; permission checks are not part of this program.
 */
@Component
public class SecurityManager {
}
