/*
 * Marks migration templates as ignored when the target organization is not the OPS organization,
 * so that only the APSARA_ADMIN role and the role-permission rows whose role_id points at
 * templates.0 move there. apply first runs the wrapped IgnoreResourceIdHandle. It then looks up
 * the organization's name through the data source and, for non-OPS targets, sets the ignore flag
 * on matching iam_role and iam_role_permission templates in place.
 */
package com.veldevel.odc.migrate;

import com.veldevel.odc.core.migrate.resource.model.ResourceSpec;
import com.veldevel.odc.core.migrate.resource.model.TableSpec;
import com.veldevel.odc.core.migrate.resource.model.TableTemplate;
import com.veldevel.odc.service.common.migrate.IgnoreResourceIdHandle;
import com.veldevel.odc.service.iam.model.ApsaraConstants;

import java.util.List;
import java.util.function.Function;
import java.util.stream.Collectors;

import javax.sql.DataSource;

import org.apache.commons.collections4.CollectionUtils;
import org.springframework.jdbc.core.JdbcTemplate;

/**
 * iam_role 迁移特殊处理：非 OPS 组织迁移时，只迁移 APSARA_ADMIN 角色及其对应的权限关系。
 */
public class ApsaraIgnoreResourceIdHandle implements Function<ResourceSpec, ResourceSpec> {
    private final DataSource dataSource;
    private final Long orgId;
    private final IgnoreResourceIdHandle ignoreResourceIdHandle;

    public ApsaraIgnoreResourceIdHandle(IgnoreResourceIdHandle ignoreResourceIdHandle,
            DataSource dataSource, Long orgId) {
        this.ignoreResourceIdHandle = ignoreResourceIdHandle;
        this.dataSource = dataSource;
        this.orgId = orgId;
    }

    @Override
    public ResourceSpec apply(ResourceSpec entity) {
        // The wrapped handle runs first. A null or empty template list ends processing, and the
        // input entity is returned unchanged.
        ResourceSpec spec = ignoreResourceIdHandle.apply(entity);
        List<TableTemplate> templateEntities = spec.getTemplates();
        if (CollectionUtils.isEmpty(templateEntities)) {
            return entity;
        }
        // isOpsOrg runs one query on each apply call. For the OPS organization, every template
        // keeps whatever ignore flag the wrapped handle left.
        if (!isOpsOrg(orgId)) {
            for (TableTemplate tableTemplate : templateEntities) {
                // iam_role 如果是迁移到 OPS，则迁移所有，否则只迁移 APSARA_ADMIN 角色
                if ("iam_role".equals(tableTemplate.getMetadata().getTable()) && !tableTemplate.getSpecs().stream()
                        .map(TableSpec::getValue).collect(Collectors.toList()).contains(ApsaraConstants.APSARA_ADMIN)) {
                    tableTemplate.setIgnore(true);
                }

                // 用户角色与权限关系，如果是迁移到 OPS，则迁移所有，否则判断该角色是否可以迁移
                if ("iam_role_permission".equals(tableTemplate.getMetadata().getTable())
                        && !tableTemplate.getSpecs().stream().filter(t -> "role_id".equals(t.getName()))
                        .map(TableSpec::getValueFrom).map(TableSpec.ValueFromConfig::getFieldRef)
                        .map(TableSpec.FieldReference::getFieldPath).collect(Collectors.toList()).get(0)
                        .contains("templates.0")) {
                    tableTemplate.setIgnore(true);
                }
            }
        }
        return entity;
    }

    /**
     * 判断待迁移的组织id是否为OPS组织id
     */
    private Boolean isOpsOrg(Long orgId) {
        String sql = "SELECT `name` FROM `iam_organization` where `id` = ?";
        JdbcTemplate jdbcTemplate = new JdbcTemplate(dataSource);
        // queryForObject throws if no iam_organization row has this id, so an unknown orgId stops
        // the migration instead of counting as non-OPS.
        String orgName = jdbcTemplate.queryForObject(sql, new Object[] {orgId}, String.class);
        return ApsaraConstants.OPS_ORG_NAME.equals(orgName);
    }
}
