/*
 * Under the privateAliyun profile, supplies the DlmEnvironment bean, which always reports that a
 * sys-tenant user is required.
 */
package com.veldevel.odc.service.schedule;

import com.veldevel.odc.core.authority.util.SkipAuthorize;

import org.springframework.context.annotation.Profile;
import org.springframework.stereotype.Service;

@Service
@Profile("privateAliyun")
@SkipAuthorize("odc internal usage")
public class ApsaraDlmEnvironment implements DlmEnvironment {


    @Override
    public boolean isSysTenantUserRequired() {
        return true;
    }
}
