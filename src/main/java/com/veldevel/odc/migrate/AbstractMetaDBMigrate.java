package com.veldevel.odc.migrate;

import com.veldevel.odc.core.migrate.MigrateConfiguration;
import com.veldevel.odc.core.migrate.resource.ResourceInitializer;
import com.veldevel.odc.core.migrate.resource.model.ResourceConfig;
import com.veldevel.odc.metadb.iam.OrganizationEntity;
import com.veldevel.odc.metadb.iam.OrganizationRepository;

import java.io.IOException;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.annotation.PostConstruct;
import javax.sql.DataSource;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;

/**
 * Migrates the metadata database when the bean starts: the resource files of the configuration's
 * locations (in version order) are applied once for each of its resource configs. The repository
 * is injected so that the JPA tables exist first.
 */
public abstract class AbstractMetaDBMigrate {
    private static final Logger log = LoggerFactory.getLogger(AbstractMetaDBMigrate.class);

    @Autowired
    protected DataSource dataSource;

    @Autowired
    private OrganizationRepository organizationRepository;

    public abstract MigrateConfiguration migrateConfiguration();

    /**
     * Runs during bean initialization, so a failed migration throws and stops the application
     * context from starting.
     */
    @PostConstruct
    public void migrate() throws IOException {
        MigrateConfiguration configuration = migrateConfiguration();
        List<String> locations = configuration.getResourceLocations();
        for (ResourceConfig resourceConfig : configuration.getResourceConfigs()) {
            // Each config gets the configuration's data source and the shared locations, replacing
            // whatever it carried for those two.
            new ResourceInitializer(resourceConfig.toBuilder().dataSource(configuration.getDataSource())
                    .resourceLocations(locations).build()).init();
        }
        log.info("Metadata migrated, locations={}, configs={}", locations, configuration.getResourceConfigs().size());
    }

    /**
     * Every organization's id with the id of its creator.
     */
    protected Map<Long, Long> getOrganizationId2CreatorId() {
        // Keeps the order findAll returns, so callers iterating the map see organizations in that
        // order.
        Map<Long, Long> result = new LinkedHashMap<>();
        for (OrganizationEntity organization : organizationRepository.findAll()) {
            result.put(organization.getId(), organization.getCreatorId());
        }
        return result;
    }

    /**
     * The lowest resource file version that is applied; this program applies every file.
     */
    protected String getInitVersion() {
        return "0";
    }
}
