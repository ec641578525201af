/*
 * Pairs an organization record with a flag telling whether it was newly created.
 */
package com.veldevel.odc.service.iam.model;

import com.veldevel.odc.metadb.iam.OrganizationEntity;

import lombok.AllArgsConstructor;
import lombok.Data;

@Data
@AllArgsConstructor
public class ApsaraOrganization {

    private OrganizationEntity organizationEntity;
    /**
     * Boxed Boolean, so it may be null when no value was given.
     */
    private Boolean newCreate;

}
