/*
 * REST endpoint that asks the session-management facade to kill sessions or queries and returns
 * the result for each target.
 */
package com.veldevel.odc.server.web.controller.v2;

import com.veldevel.odc.service.common.response.ListResponse;
import com.veldevel.odc.service.common.response.Responses;
import com.veldevel.odc.service.db.session.KillSessionOrQueryReq;
import com.veldevel.odc.service.db.session.KillSessionResult;
import com.veldevel.odc.service.session.DBSessionManageFacade;

import javax.validation.Valid;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.annotation.Profile;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RestController;

/**
 * Kills sessions or queries of a stored connection's database; served where a
 * DBSessionManageFacade is (publicAliyun).
 */
@RestController
@Profile("publicAliyun")
public class DBSessionController {

    @Autowired
    private DBSessionManageFacade dbSessionManageFacade;

    @PostMapping("/api/v2/datasource/sessions/killSession")
    public ListResponse<KillSessionResult> killSession(@Valid @RequestBody KillSessionOrQueryReq req) {
        // Passes the validated request straight to the facade and wraps its results as a list. A
        // body failing @Valid checks is answered with 400 BadArgument before the facade runs.
        return Responses.list(dbSessionManageFacade.killSessionOrQuery(req));
    }
}
