/*
 * Inserts an organization built from the given model and returns it as stored.
 */
package com.veldevel.odc.service.iam;

import com.veldevel.odc.core.authority.util.SkipAuthorize;
import com.veldevel.odc.metadb.iam.OrganizationEntity;
import com.veldevel.odc.metadb.iam.OrganizationRepository;
import com.veldevel.odc.service.iam.model.Organization;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
@SkipAuthorize("odc internal usage")
public class OrganizationService {

    @Autowired
    private OrganizationRepository organizationRepository;

    public Organization create(Organization organization) {
        OrganizationEntity entity = organization.toEntity();
        // The id is cleared so the repository always inserts a new row and never updates the row
        // that has the passed id.
        entity.setId(null);
        // The creator id is fixed at 1, whoever calls.
        entity.setCreatorId(1L);
        return new Organization(organizationRepository.saveAndFlush(entity));
    }
}
