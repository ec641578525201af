/*
 * Builds the metadata-database migration setup, active only under the privateAliyun profile and
 * created after the localObjectStorageFacade and springContextUtil beans. It takes each
 * organization-to-creator entry from the base class and turns it into one resource config, with
 * variables and an ApsaraIgnoreResourceIdHandle bound to that organization. Those configs are then
 * combined with the shared data source, the initial version and the script locations.
 */
package com.veldevel.odc.migrate;

import com.veldevel.odc.core.migrate.MigrateConfiguration;
import com.veldevel.odc.core.migrate.resource.model.ResourceConfig;
import com.veldevel.odc.service.common.migrate.DefaultValueEncoderFactory;
import com.veldevel.odc.service.common.migrate.DefaultValueGeneratorFactory;
import com.veldevel.odc.service.common.migrate.IgnoreResourceIdHandle;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.springframework.context.annotation.Configuration;
import org.springframework.context.annotation.DependsOn;
import org.springframework.context.annotation.Profile;
import org.springframework.stereotype.Component;

@Configuration
@Profile({"privateAliyun"})
@Component("metadbMigrate")
@DependsOn({"localObjectStorageFacade", "springContextUtil"})
public class ApsaraModeMetaDB extends AbstractMetaDBMigrate {

    @Override
    public MigrateConfiguration migrateConfiguration() {
        // Each map entry yields one ResourceConfig. The key becomes ORGANIZATION_ID and the
        // handle's target organization, and the value becomes CREATOR_ID. putIfAbsent on a fresh
        // map acts as a plain put.
        List<ResourceConfig> resourceConfigs = getOrganizationId2CreatorId().entrySet().stream()
                .map(entry -> {
                    Map<String, Object> parameters = new HashMap<>();
                    parameters.putIfAbsent("CREATOR_ID", entry.getValue());
                    parameters.putIfAbsent("ORGANIZATION_ID", entry.getKey());
                    return ResourceConfig.builder()
                            .valueEncoderFactory(new DefaultValueEncoderFactory())
                            .valueGeneratorFactory(new DefaultValueGeneratorFactory())
                            .handle(new ApsaraIgnoreResourceIdHandle(new IgnoreResourceIdHandle(), dataSource,
                                    entry.getKey()))
                            .variables(parameters)
                            .build();
                }).collect(Collectors.toList());
        // Resources are read from the common, apsara and oceanbase folders in that order. Java
        // migrations are scanned only in the jdbc.common package.
        return MigrateConfiguration.builder()
                .dataSource(dataSource)
                .initVersion(getInitVersion())
                .resourceLocations(Arrays.asList("migrate/common", "migrate/apsara", "migrate/oceanbase"))
                .resourceConfigs(resourceConfigs)
                .basePackages(Collections.singletonList("com.veldevel.odc.migrate.jdbc.common"))
                .build();
    }
}
