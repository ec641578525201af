package com.veldevel.odc.server.web.model;

import lombok.Data;

/**
 * Lifetime in seconds of the temporary credential asked for; 0 takes the shortest one STS issues.
 */
@Data
public class GetSecurityTokenReq {
    /**
     * Primitive, so an omitted field arrives as 0.
     */
    private long expiration;
}
