/*
 * At startup, the defaults not stored yet are saved. queryAll returns every stored configuration
 * sorted by key, each passed through the consumers in the order they were added. Each consumer
 * works on a new Configuration built from the entity's key and value, so its changes are not
 * written back to the database.
 */
package com.veldevel.odc.service.config;

import com.veldevel.odc.core.authority.util.SkipAuthorize;
import com.veldevel.odc.metadb.config.SystemConfigEntity;
import com.veldevel.odc.metadb.config.SystemConfigRepository;
import com.veldevel.odc.service.config.model.Configuration;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.Consumer;
import java.util.stream.Collectors;

import javax.annotation.PostConstruct;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.data.domain.Sort;
import org.springframework.stereotype.Service;

/**
 * System configurations stored in the metadata database. Each configuration read goes through the
 * consumers added with addConfigurationConsumer, which may change it for the request being served.
 */
@Service
@SkipAuthorize("odc internal usage")
public class SystemConfigService {

    /**
     * The key of the only default stored at startup, saved with value "true".
     */
    public static final String DATA_EXPORT_ENABLED = "odc.data.export.enabled";

    @Autowired
    private SystemConfigRepository systemConfigRepository;

    /**
     * Copy-on-write lets consumers be added while queryAll is iterating; the iteration in progress
     * keeps the list it started with.
     */
    private final List<Consumer<Configuration>> consumers = new CopyOnWriteArrayList<>();

    /**
     * Stores the defaults that are not stored yet.
     */
    @PostConstruct
    public void storeDefaults() {
        // An existing row is left as it is, even if its value differs from the default.
        if (!systemConfigRepository.existsById(DATA_EXPORT_ENABLED)) {
            SystemConfigEntity entity = new SystemConfigEntity();
            entity.setKey(DATA_EXPORT_ENABLED);
            entity.setValue("true");
            entity.setDescription("whether data export is enabled");
            systemConfigRepository.saveAndFlush(entity);
        }
    }

    public void addConfigurationConsumer(Consumer<Configuration> consumer) {
        consumers.add(consumer);
    }

    public List<Configuration> queryAll() {
        return systemConfigRepository.findAll(Sort.by("key")).stream().map(entity -> {
            Configuration configuration = new Configuration(entity.getKey(), entity.getValue());
            // Each consumer sees the changes made by the ones before it.
            consumers.forEach(consumer -> consumer.accept(configuration));
            return configuration;
        }).collect(Collectors.toList());
    }

}
