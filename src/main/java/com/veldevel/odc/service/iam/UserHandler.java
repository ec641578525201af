package com.veldevel.odc.service.iam;

import com.veldevel.odc.service.iam.model.User;

/**
 * Adjusts a user before it is shown, the way the running profile needs.
 */
public interface UserHandler {
    /**
     * Returns the user to show, which need not be the instance passed in.
     */
    User handle(User user);
}
