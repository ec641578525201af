/*
 * Serves GET /api/v2/config/systemConfigs, which returns the configurations the config service
 * reports, wrapped as a list response.
 */
package com.veldevel.odc.server.web.controller.config;

import com.veldevel.odc.service.common.response.ListResponse;
import com.veldevel.odc.service.common.response.Responses;
import com.veldevel.odc.service.config.SystemConfigService;
import com.veldevel.odc.service.config.model.Configuration;

import io.swagger.annotations.ApiOperation;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RestController;

@RestController
@RequestMapping("/api/v2/config")
public class SystemConfigController {

    @Autowired
    private SystemConfigService systemConfigService;

    @ApiOperation(value = "listSystemConfigs", notes = "the system configurations as the caller sees them")
    @GetMapping("/systemConfigs")
    public ListResponse<Configuration> listSystemConfigs() {
        // The service's queryAll result passes through unchanged. Any exception it throws is
        // answered by GlobalExceptionHandler with an ErrorResponse, because the path lies outside
        // /api/v1/.
        return Responses.list(systemConfigService.queryAll());
    }

}
