package com.veldevel.odc.service.db.session;

import com.veldevel.odc.core.authority.util.SkipAuthorize;

import org.springframework.stereotype.Service;

/**
 * Sessions of tenant databases. Kills go through the active
 * {@link com.veldevel.odc.service.session.DBSessionManageFacade}; nothing else is served here yet.
 */
@Service
@SkipAuthorize("odc internal usage")
public class DBSessionService {
}
