/*
 * getForConnect loads a connection by id, limited to the current user's organization. It throws
 * NotFoundException when the connection is absent or belongs to another organization, and copies
 * the entity's properties into a new ConnectionConfig.
 */
package com.veldevel.odc.service.connection;

import com.veldevel.odc.core.authority.util.SkipAuthorize;
import com.veldevel.odc.core.shared.PreConditions;
import com.veldevel.odc.core.shared.constant.ResourceType;
import com.veldevel.odc.core.shared.exception.NotFoundException;
import com.veldevel.odc.metadb.connection.ConnectionEntity;
import com.veldevel.odc.metadb.connection.ConnectionRepository;
import com.veldevel.odc.service.connection.model.ConnectionConfig;
import com.veldevel.odc.service.iam.auth.AuthenticationFacade;

import org.springframework.beans.BeanUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

/**
 * Stored connections; a connection is only found within the current user's organization.
 */
@Service
@SkipAuthorize("odc internal usage")
public class ConnectionService {

    @Autowired
    private ConnectionRepository connectionRepository;
    @Autowired
    private AuthenticationFacade authenticationFacade;

    public ConnectionConfig getForConnect(Long id) {
        // A null id is rejected before any query.
        PreConditions.notNull(id, "connectionId");
        // A connection of another organization is reported exactly like a missing one, so the
        // caller cannot tell the two apart.
        ConnectionEntity entity = connectionRepository
                .findByIdAndOrganizationId(id, authenticationFacade.currentOrganizationId())
                .orElseThrow(() -> new NotFoundException(ResourceType.ODC_CONNECTION, "id", id));
        ConnectionConfig config = new ConnectionConfig();
        // Copies the properties whose names and types match; properties of ConnectionConfig with
        // no match in the entity keep their defaults.
        BeanUtils.copyProperties(entity, config);
        return config;
    }
}
