/*
 * Reads the principal from the current thread's security context and exposes it as a User, its id,
 * its id as text and its organization id. Each helper goes through currentUser.
 */
package com.veldevel.odc.service.iam.auth;

import com.veldevel.odc.core.shared.exception.AccessDeniedException;
import com.veldevel.odc.service.iam.model.User;

import org.springframework.security.core.Authentication;
import org.springframework.security.core.context.SecurityContextHolder;
import org.springframework.stereotype.Component;

/**
 * The user of the request being served, as the security filters authenticated it.
 */
@Component
public class AuthenticationFacade {

    public User currentUser() {
        Authentication authentication = SecurityContextHolder.getContext().getAuthentication();
        // An anonymous principal, or one that is not a User, counts as no login, so every helper
        // throws AccessDeniedException instead of returning a default.
        if (authentication == null || !(authentication.getPrincipal() instanceof User)) {
            throw new AccessDeniedException("no user logged in");
        }
        return (User) authentication.getPrincipal();
    }

    public long currentUserId() {
        return currentUser().getId();
    }

    /**
     * For example, user id 42 gives "42".
     */
    public String currentUserIdStr() {
        return String.valueOf(currentUserId());
    }

    public long currentOrganizationId() {
        return currentUser().getOrganizationId();
    }
}
