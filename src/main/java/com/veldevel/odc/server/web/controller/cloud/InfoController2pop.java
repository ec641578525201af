/*
 * Exposes two POST endpoints under /api/v1/pop/info. They wrap OdcInfoService results in
 * OdcResult: the basic service information and the server's current time.
 */
package com.veldevel.odc.server.web.controller.cloud;

import com.veldevel.odc.service.common.response.OdcResult;
import com.veldevel.odc.service.info.OdcInfo;
import com.veldevel.odc.service.info.OdcInfoService;

import io.swagger.annotations.ApiOperation;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RestController;

@RestController
@RequestMapping("/api/v1/pop/info")
public class InfoController2pop {

    @Autowired
    private OdcInfoService infoService;

    @ApiOperation(value = "GetOdcInfo", notes = "查看ODC基础信息")
    @PostMapping("/GetInfo")
    public OdcResult<OdcInfo> info() {
        return OdcResult.ok(infoService.info());
    }

    @ApiOperation(value = "GetOdcTime", notes = "查看ODC服务端当前时间")
    @PostMapping("/GetOdcTime")
    public OdcResult<String> time() {
        // The time is sent as its toString text, not as a structured value, so callers get a
        // string to parse.
        return OdcResult.ok(infoService.time().toString());
    }


}
