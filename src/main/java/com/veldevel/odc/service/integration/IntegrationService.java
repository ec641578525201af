/*
 * Reads the single-sign-on settings from the integration table. It parses the JSON configuration
 * of one row into `SSOIntegrationConfig`.
 */
package com.veldevel.odc.service.integration;

import com.veldevel.odc.common.json.JsonUtils;
import com.veldevel.odc.core.authority.util.SkipAuthorize;
import com.veldevel.odc.metadb.integration.IntegrationRepository;
import com.veldevel.odc.service.integration.model.SSOIntegrationConfig;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
@SkipAuthorize("odc internal usage")
public class IntegrationService {

    @Autowired
    private IntegrationRepository integrationRepository;

    /**
     * The enabled SSO integration stored last; null when there is none.
     */
    public SSOIntegrationConfig getSSoIntegrationConfig() {
        // Only the enabled `SSO` row with the highest id counts; older enabled rows are ignored.
        return integrationRepository.findFirstByTypeAndEnabledOrderByIdDesc("SSO", true)
                .map(entity -> JsonUtils.fromJson(entity.getConfiguration(), SSOIntegrationConfig.class))
                .orElse(null);
    }

}
