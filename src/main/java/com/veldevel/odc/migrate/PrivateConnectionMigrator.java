/*
 * Spring component that reassigns the connections of one user id to another within one
 * organization. It makes a single repository update and logs the parameters together with the
 * number of rows moved.
 */
package com.veldevel.odc.migrate;

import com.veldevel.odc.metadb.connection.ConnectionRepository;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

/**
 * Moves the connections of a legacy user to the user that replaces it.
 */
@Component
public class PrivateConnectionMigrator {
    private static final Logger log = LoggerFactory.getLogger(PrivateConnectionMigrator.class);

    @Autowired
    private ConnectionRepository connectionRepository;

    public void migrate(Long oldUserId, Long newUserId, Long organizationId) {
        // The returned count is only logged. A count of 0, meaning no rows were moved, is not
        // treated as an error.
        int moved = connectionRepository.updateCreator(oldUserId, newUserId, organizationId);
        log.info("Connections migrated, oldUserId={}, newUserId={}, organizationId={}, count={}",
                oldUserId, newUserId, organizationId, moved);
    }
}
