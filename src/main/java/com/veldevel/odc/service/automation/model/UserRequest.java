package com.veldevel.odc.service.automation.model;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

/**
 * The source of a user event: the user, its organization and the request that it came with.
 */
@Data
@NoArgsConstructor
@AllArgsConstructor
public class UserRequest {
    private Long userId;
    private Long organizationId;
    /**
     * Of any type; a condition path such as "request.name" reads it by map key or bean property.
     */
    private Object request;
}
