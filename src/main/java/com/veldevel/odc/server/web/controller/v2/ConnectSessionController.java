/*
 * Exposes two steps that run in order. A POST on a connection creates a console session and
 * answers its id. Later POSTs carry that id as sid and run SQL in the session. Both steps delegate
 * to the session services.
 */
package com.veldevel.odc.server.web.controller.v2;

import com.veldevel.odc.service.common.response.Responses;
import com.veldevel.odc.service.common.response.SuccessResponse;
import com.veldevel.odc.service.common.util.SidUtils;
import com.veldevel.odc.service.session.ConnectConsoleService;
import com.veldevel.odc.service.session.ConnectSessionService;
import com.veldevel.odc.service.session.model.SqlExecuteReq;
import com.veldevel.odc.service.session.model.SqlExecuteResult;

import javax.validation.Valid;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RestController;

/**
 * Console sessions of stored connections: create one, run SQL in it.
 */
@RestController
public class ConnectSessionController {

    @Autowired
    private ConnectSessionService sessionService;
    @Autowired
    private ConnectConsoleService consoleService;

    @PostMapping("/api/v2/datasource/connections/{id}/sessions")
    public SuccessResponse<String> createSession(@PathVariable Long id) {
        // Answers only the new session's id, which the client must keep to address later execute
        // calls.
        return Responses.ok(sessionService.create(id).getId());
    }

    @PostMapping("/api/v2/connect/sessions/{sid}/sqls/execute")
    public SuccessResponse<SqlExecuteResult> execute(@PathVariable String sid, @Valid @RequestBody SqlExecuteReq req) {
        // SidUtils turns the sid path value into a session id before the console runs the SQL. A
        // body that fails its @Valid constraints is answered with 400 by GlobalExceptionHandler.
        return Responses.ok(consoleService.execute(SidUtils.getSessionId(sid), req.getSql()));
    }
}
