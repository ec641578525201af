package com.veldevel.odc.server.web.controller.v2;

import com.veldevel.odc.core.shared.constant.ResourceType;
import com.veldevel.odc.core.shared.exception.NotFoundException;
import com.veldevel.odc.metadb.iam.UserRepository;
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

    @Autowired
    private UserRepository userRepository;

    /**
     * Only profiles that adjust shown users have one.
     */
    @Autowired(required = false)
    private UserHandler userHandler;

    /**
     * The logged-in user as stored, passed through the profile's user handler.
     */
    @GetMapping("/me")
    public SuccessResponse<User> currentUser() {
        long id = authenticationFacade.currentUserId();
        User user = new User(userRepository.findById(id)
                .orElseThrow(() -> new NotFoundException(ResourceType.ODC_USER, "id", id)));
        return Responses.ok(userHandler == null ? user : userHandler.handle(user));
    }
}
