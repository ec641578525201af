package com.veldevel.odc.core.migrate.resource.model;

import com.veldevel.odc.service.common.migrate.DefaultValueEncoderFactory;
import com.veldevel.odc.service.common.migrate.DefaultValueGeneratorFactory;

import java.util.List;
import java.util.Map;
import java.util.function.Function;

import javax.sql.DataSource;

import lombok.Builder;
import lombok.Data;

/**
 * What one run of the resource files needs: where the rows go, the variables of ${...} values, the
 * handle that each parsed file passes before it is applied, and the files or folders to apply.
 */
@Data
@Builder(toBuilder = true)
public class ResourceConfig {
    private DataSource dataSource;
    private DefaultValueEncoderFactory valueEncoderFactory;
    private DefaultValueGeneratorFactory valueGeneratorFactory;
    /**
     * This runs on each parsed file before its templates are applied. Null means the files are
     * used as parsed.
     */
    private Function<ResourceSpec, ResourceSpec> handle;
    /**
     * These values are handed to the encoder along with each literal column value.
     */
    private Map<String, Object> variables;
    private List<String> resourceLocations;
}
