package com.veldevel.odc.core.shared.model;

import com.veldevel.odc.service.db.browser.DBStatsAccessors.DBSession;

import lombok.Data;

/**
 * A session of a tenant database as ODC shows it.
 */
@Data
public class OdcDBSession {
    private Long sessionId;
    private String username;
    private String host;
    private String database;
    private String command;
    private Long executeTime;
    private String state;
    private String sql;

    public static OdcDBSession from(DBSession session) {
        OdcDBSession odcDBSession = new OdcDBSession();
        odcDBSession.setSessionId(session.id());
        odcDBSession.setUsername(session.user());
        odcDBSession.setHost(session.host());
        odcDBSession.setDatabase(session.db());
        odcDBSession.setCommand(session.command());
        odcDBSession.setExecuteTime(session.time());
        odcDBSession.setState(session.state());
        odcDBSession.setSql(session.info());
        return odcDBSession;
    }
}
