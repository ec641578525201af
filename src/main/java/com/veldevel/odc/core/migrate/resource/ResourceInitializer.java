/*
 * init expands each configured location into classpath files through resources and applies each
 * file in turn. apply parses the YAML into a spec, runs the optional handle, then applies each
 * template not marked ignore. A template becomes one row: it looks up an existing row by its
 * unique keys, inserts only when none matches, and writes the row's id back into the template's id
 * column. Later templates of the same file can then read that id through a field path, so
 * templates depend on file order and share the spec as their state.
 */
package com.veldevel.odc.core.migrate.resource;

import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.PropertyNamingStrategies;
import com.veldevel.odc.core.migrate.resource.model.ResourceConfig;
import com.veldevel.odc.core.migrate.resource.model.ResourceSpec;
import com.veldevel.odc.core.migrate.resource.model.TableSpec;
import com.veldevel.odc.core.migrate.resource.model.TableTemplate;
import com.veldevel.odc.core.shared.PreConditions;
import com.veldevel.odc.core.shared.exception.VerifyException;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.apache.commons.collections4.CollectionUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.core.io.ClassPathResource;
import org.springframework.core.io.Resource;
import org.springframework.core.io.support.PathMatchingResourcePatternResolver;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.jdbc.core.simple.SimpleJdbcInsert;
import org.yaml.snakeyaml.LoaderOptions;
import org.yaml.snakeyaml.Yaml;

/**
 * Applies the resource files of one config: each file (a single .yaml or the V_*.yaml files of a
 * folder, in version order) is parsed, passed through the config's handle, and its templates are
 * applied in order. A row whose unique keys match an existing row is reused, so a second run adds
 * nothing.
 */
public class ResourceInitializer {
    private static final Logger log = LoggerFactory.getLogger(ResourceInitializer.class);
    /**
     * Snake case maps YAML keys such as value_from, field_ref, field_path and unique_keys onto the
     * model's camel-case properties.
     */
    private static final ObjectMapper MAPPER = new ObjectMapper()
            .setPropertyNamingStrategy(PropertyNamingStrategies.SNAKE_CASE)
            .configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);
    private final ResourceConfig config;
    private final JdbcTemplate jdbcTemplate;

    public ResourceInitializer(ResourceConfig config) {
        this.config = PreConditions.notNull(config, "config");
        this.jdbcTemplate = new JdbcTemplate(PreConditions.notNull(config.getDataSource(), "dataSource"));
    }

    /**
     * Locations, and the files within each, are applied in list order; the first failure stops the
     * run and later files are not applied.
     */
    public void init() throws IOException {
        for (String location : config.getResourceLocations()) {
            for (String file : resources(location)) {
                apply(file);
            }
        }
    }

    /**
     * The classpath files of a location: itself when it names a .yaml file, else the V_*.yaml files
     * of that folder ordered by version; a folder that holds none gives none.
     */
    public static List<String> resources(String location) throws IOException {
        if (location.endsWith(".yaml")) {
            return Collections.singletonList(location);
        }
        // classpath* searches every classpath root, so a folder present in several jars yields
        // duplicate names, which distinct removes before sorting.
        Resource[] found =
                new PathMatchingResourcePatternResolver().getResources("classpath*:" + location + "/V_*.yaml");
        // Sorting compares each version part as a number, so V_1_10__a.yaml comes after
        // V_1_9__b.yaml, the reverse of plain string order. A name without __ makes version throw,
        // which fails the whole listing.
        return Arrays.stream(found).map(r -> location + "/" + r.getFilename()).distinct()
                .sorted(Comparator.comparing(ResourceInitializer::version, ResourceInitializer::compareVersion))
                .collect(Collectors.toList());
    }

    /**
     * The version of a file named V_3_2_0_5__name.yaml is 3.2.0.5.
     */
    public static String version(String file) {
        String name = file.substring(file.lastIndexOf('/') + 1);
        if (!name.startsWith("V_") || !name.contains("__")) {
            throw new VerifyException("Not a versioned resource file: " + file);
        }
        // Only the text between V_ and the first __ counts, so further __ in the tail of the name
        // does not change the version.
        return name.substring(2, name.indexOf("__")).replace('_', '.');
    }

    public static int compareVersion(String a, String b) {
        String[] left = a.split("\\.");
        String[] right = b.split("\\.");
        // Missing parts count as 0, so 1.2 equals 1.2.0; comparing 1.2 with 1.2.1 reaches i = 2
        // with 0 against 1 and returns negative. A non-numeric part throws NumberFormatException.
        for (int i = 0; i < Math.max(left.length, right.length); i++) {
            int l = i < left.length ? Integer.parseInt(left[i]) : 0;
            int r = i < right.length ? Integer.parseInt(right[i]) : 0;
            if (l != r) {
                return Integer.compare(l, r);
            }
        }
        return 0;
    }

    private void apply(String file) throws IOException {
        ResourceSpec spec;
        LoaderOptions options = new LoaderOptions();
        // files share their repeated columns through aliases
        options.setMaxAliasesForCollections(1000);
        try (InputStream in = new ClassPathResource(file).getInputStream()) {
            // The YAML is first loaded into plain maps and lists, then converted through Jackson
            // so the snake-case naming applies.
            spec = MAPPER.convertValue(new Yaml(options).load(in), ResourceSpec.class);
        }
        // The handle may return a different or edited spec, for example one with templates marked
        // ignore, before anything is written.
        if (config.getHandle() != null) {
            spec = config.getHandle().apply(spec);
        }
        if (CollectionUtils.isEmpty(spec.getTemplates())) {
            return;
        }
        for (TableTemplate template : spec.getTemplates()) {
            if (!Boolean.TRUE.equals(template.getIgnore())) {
                applyTemplate(spec, template);
            }
        }
        log.info("Resource file applied, file={}, variables={}", file, config.getVariables());
    }

    /**
     * Builds an ordered column-to-value map in spec order, looks the row up by its keys, and
     * inserts only when nothing matches.
     */
    private void applyTemplate(ResourceSpec spec, TableTemplate template) {
        String table = template.getMetadata().getTable();
        Map<String, Object> row = new LinkedHashMap<>();
        TableSpec idSpec = null;
        for (TableSpec column : template.getSpecs()) {
            // An id column with neither value nor value_from is not written; it only receives the
            // row's id afterwards. An id column that has a value is written like any other column.
            if ("id".equals(column.getName()) && column.getValue() == null && column.getValueFrom() == null) {
                idSpec = column;
                continue;
            }
            if (column.getValueFrom() != null && column.getValueFrom().getFieldRef() != null
                    && refersToIgnored(spec, column.getValueFrom().getFieldRef().getFieldPath())) {
                // a row that refers to a row that is not made is not made either
                template.setIgnore(true);
                // Returning here also marks this template ignored in the spec, so templates
                // further down that refer to it are skipped in turn, and none of this template's
                // columns are written.
                return;
            }
            row.put(column.getName(), value(spec, column));
        }
        // Without named unique keys every written column is a key: a row with columns name and
        // type is reused only when an existing row matches both.
        List<String> keys = CollectionUtils.isEmpty(template.getMetadata().getUniqueKeys())
                ? new ArrayList<>(row.keySet())
                : template.getMetadata().getUniqueKeys();
        String where = keys.stream().map(k -> "`" + k + "` = ?").collect(Collectors.joining(" AND "));
        // Table and key names are placed in the SQL inside backquotes, while key values are bound
        // as parameters in key order. When several rows match, the first returned id is used.
        List<Long> ids = jdbcTemplate.queryForList("SELECT `id` FROM `" + table + "` WHERE " + where, Long.class,
                keys.stream().map(row::get).toArray());
        // An existing row's other columns are left as they are; only a row with no match is
        // inserted.
        Long id = ids.isEmpty() ? insert(table, row) : ids.get(0);
        if (idSpec != null) {
            // Storing the id in the spec lets a later column with field_path
            // templates.N.specs.M.value read it, where M is the index of this id column.
            idSpec.setValue(id);
        }
    }

    /**
     * Inserts exactly the map's columns and returns the id that the database generates, so the
     * table must generate id itself.
     */
    private Long insert(String table, Map<String, Object> row) {
        return new SimpleJdbcInsert(jdbcTemplate).withTableName(table)
                .usingColumns(row.keySet().toArray(new String[0])).usingGeneratedKeyColumns("id")
                .executeAndReturnKey(row).longValue();
    }

    /**
     * Chooses in order: a literal goes through the encoder with the config's variables, a
     * generator name goes to the generator factory, and otherwise the field reference is read from
     * the current spec.
     */
    private Object value(ResourceSpec spec, TableSpec column) {
        TableSpec.ValueFromConfig from = column.getValueFrom();
        if (from == null) {
            return config.getValueEncoderFactory().encode(column.getValue(), config.getVariables());
        }
        if (from.getGenerator() != null) {
            return config.getValueGeneratorFactory().generate(from.getGenerator());
        }
        String path = PreConditions.notBlank(from.getFieldRef().getFieldPath(), "field_path");
        // The spec is turned into a tree again on every call, so values set earlier in this file,
        // ids included, are seen. templates.0.specs.2.value becomes the pointer
        // /templates/0/specs/2/value.
        JsonNode node = MAPPER.valueToTree(spec).at("/" + path.replace('.', '/'));
        if (node.isMissingNode() || node.isNull()) {
            throw new VerifyException("Nothing found at field path " + path);
        }
        // The node is turned back into a plain Java value (number, string, list or map) for the
        // insert.
        return MAPPER.convertValue(node, Object.class);
    }

    /**
     * Only paths of the form templates.N and beyond are checked. An index past the end counts as
     * not ignored, and a non-numeric index throws NumberFormatException.
     */
    private boolean refersToIgnored(ResourceSpec spec, String fieldPath) {
        String[] parts = fieldPath.split("\\.");
        if (parts.length < 2 || !"templates".equals(parts[0])) {
            return false;
        }
        int index = Integer.parseInt(parts[1]);
        return index < spec.getTemplates().size() && Boolean.TRUE.equals(spec.getTemplates().get(index).getIgnore());
    }
}
