package com.veldevel.odc.server.web.controller.v2;

import com.veldevel.odc.service.common.response.Responses;
import com.veldevel.odc.service.common.response.SuccessResponse;
import com.veldevel.odc.service.iam.UserHandler;
import com.veldevel.odc.service.iam.auth.AuthenticationFacade;
import com.veldevel.odc.service.iam.model.User;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RestController;

@RestController
@RequestMapping("/api/v2/iam/users")
public class UserController {

    @Autowired
    private AuthenticationFacade authenticationFacade;

    /**
     * Only profiles that adjust shown users have one.
     */
    @Autowired(required = false)
    private UserHandler userHandler;

    /**
     * The logged-in user (the principal, with the RAM permissions of its login), passed through the
     * profile's user handler.
     */
    @GetMapping("/me")
    public SuccessResponse<User> currentUser() {
        // This GET matches the QUERY_CURRENT_USER audit meta of AuditEventRecorder.
        User user = authenticationFacade.currentUser();
        // With no UserHandler bean in the active profile, the principal is answered unchanged;
        // otherwise the handler's result replaces it.
        return Responses.ok(userHandler == null ? user : userHandler.handle(user));
    }
}
