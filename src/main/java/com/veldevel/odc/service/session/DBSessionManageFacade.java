package com.veldevel.odc.service.session;

import com.veldevel.odc.core.session.ConnectionSession;
import com.veldevel.odc.core.shared.model.OdcDBSession;
import com.veldevel.odc.service.db.session.KillSessionOrQueryReq;
import com.veldevel.odc.service.db.session.KillSessionResult;

import java.util.List;
import java.util.function.Predicate;

/**
 * Kills sessions or queries of a tenant database.
 */
public interface DBSessionManageFacade {

    /**
     * One result per requested session id.
     */
    List<KillSessionResult> killSessionOrQuery(KillSessionOrQueryReq request);

    /**
     * Kills the query running on the session's console connection; true when it was killed.
     */
    boolean killCurrentQuery(ConnectionSession session);

    /**
     * Kills every session of the database that passes filter (null: all), waiting at most
     * lockTableTimeOutSeconds; throws when a matching session is left.
     */
    void killAllSessions(ConnectionSession connectionSession, Predicate<OdcDBSession> filter,
            Integer lockTableTimeOutSeconds);
}
