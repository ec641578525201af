/*
 * Service-side form of an organization, copied field by field from and to `OrganizationEntity`
 * (id, name, description, builtin). `toEntity` passes the id as it is, so a null id stays null.
 */
package com.veldevel.odc.service.iam.model;

import com.veldevel.odc.metadb.iam.OrganizationEntity;

import lombok.Data;
import lombok.NoArgsConstructor;

@Data
@NoArgsConstructor
public class Organization {
    private Long id;
    private String name;
    private String description;
    private Boolean builtin;

    public Organization(OrganizationEntity entity) {
        this.id = entity.getId();
        this.name = entity.getName();
        this.description = entity.getDescription();
        this.builtin = entity.getBuiltin();
    }

    public OrganizationEntity toEntity() {
        OrganizationEntity entity = new OrganizationEntity();
        entity.setId(id);
        entity.setName(name);
        entity.setDescription(description);
        entity.setBuiltin(builtin);
        return entity;
    }
}
