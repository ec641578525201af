/*
 * A JPA row of iam_organization with a generated id; name is marked unique, which fits
 * OrganizationRepository.findByName returning a single Optional.
 */
package com.veldevel.odc.metadb.iam;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.Table;

import lombok.Data;

@Data
@Entity
@Table(name = "iam_organization")
public class OrganizationEntity {
    @Id
    @GeneratedValue(strategy = GenerationType.IDENTITY)
    private Long id;
    @Column(unique = true)
    private String name;
    private String description;
    private Boolean builtin;
    private Long creatorId;
}
