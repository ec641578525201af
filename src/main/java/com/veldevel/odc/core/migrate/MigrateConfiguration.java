package com.veldevel.odc.core.migrate;

import com.veldevel.odc.core.migrate.resource.model.ResourceConfig;

import java.util.List;

import javax.sql.DataSource;

import lombok.Builder;
import lombok.Data;

/**
 * A migration of the metadata database: the resource files of resourceLocations, applied once for
 * each resource config. initVersion is not read (every file is applied); basePackages name the
 * packages of Java migrations, of which this program ships none.
 */
@Data
@Builder
public class MigrateConfiguration {
    private DataSource dataSource;
    private String initVersion;
    private List<String> resourceLocations;
    private List<ResourceConfig> resourceConfigs;
    private List<String> basePackages;
}
