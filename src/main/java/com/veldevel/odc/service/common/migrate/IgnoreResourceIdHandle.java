package com.veldevel.odc.service.common.migrate;

import com.veldevel.odc.core.migrate.resource.model.ResourceSpec;

import java.util.function.Function;

/**
 * Drops the fixed ids that a resource file may hold, so that each row gets the id the database
 * gives it (or the id of the existing row it matches).
 */
public class IgnoreResourceIdHandle implements Function<ResourceSpec, ResourceSpec> {

    @Override
    public ResourceSpec apply(ResourceSpec spec) {
        // A spec without templates is returned unchanged.
        if (spec.getTemplates() != null) {
            // Only the spec named "id" in each template is cleared; the spec is changed in place
            // and returned.
            spec.getTemplates().forEach(t -> t.getSpecs().stream().filter(s -> "id".equals(s.getName()))
                    .forEach(s -> s.setValue(null)));
        }
        return spec;
    }
}
