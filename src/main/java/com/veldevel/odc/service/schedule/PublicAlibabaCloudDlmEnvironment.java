/*
 * Under the publicAliyun profile, supplies the DlmEnvironment bean, which always reports that no
 * sys-tenant user is required.
 */
package com.veldevel.odc.service.schedule;

import com.veldevel.odc.core.authority.util.SkipAuthorize;

import org.springframework.context.annotation.Profile;
import org.springframework.stereotype.Service;

@Service
@Profile("publicAliyun")
@SkipAuthorize("odc internal usage")
public class PublicAlibabaCloudDlmEnvironment implements DlmEnvironment {


    @Override
    public boolean isSysTenantUserRequired() {
        return false;
    }
}
