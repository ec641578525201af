package com.veldevel.odc.core.shared.model;

import com.veldevel.odc.service.db.browser.DBStatsAccessors.DBSession;

import lombok.Data;

/**
 * A session of a tenant database as ODC shows it.
 */
@Data
public class OdcDBSession {
    private Long sessionId;

    /**
     * Copies only the id; sessionId is the sole field of this model.
     */
    public static OdcDBSession from(DBSession session) {
        OdcDBSession odcDBSession = new OdcDBSession();
        odcDBSession.setSessionId(session.id());
        return odcDBSession;
    }
}
