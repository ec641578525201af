package com.veldevel.odc.service.db.session;

import com.veldevel.odc.core.authority.util.SkipAuthorize;

import org.springframework.stereotype.Service;

/**
 * The service of tenant database sessions that PublicAlibabaCloudSessionManagerService holds; it
 * has no members, since kills go through the active
 * {@link com.veldevel.odc.service.session.DBSessionManageFacade}.
 */
@Service
@SkipAuthorize("odc internal usage")
public class DBSessionService {
}
