package com.veldevel.odc.service.db.browser;

import com.veldevel.odc.core.session.ConnectionSession;
import com.veldevel.odc.core.shared.exception.UnexpectedException;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.List;

/**
 * Reads the state of a session's database on a connection of its own.
 */
public class DBStatsAccessors {
    private final ConnectionSession session;

    /**
     * Instances come only from create.
     */
    private DBStatsAccessors(ConnectionSession session) {
        this.session = session;
    }

    public static DBStatsAccessors create(ConnectionSession session) {
        return new DBStatsAccessors(session);
    }

    /**
     * The database's sessions that this user sees, less the connection that reads them and the
     * sessions already killed and on their way out.
     */
    public List<DBSession> listAllSessions() {
        // CONNECTION_ID() drops the connection running this query, and 'Killed' drops sessions
        // already being torn down.
        String sql = "SELECT ID FROM information_schema.PROCESSLIST"
                + " WHERE ID <> CONNECTION_ID() AND COMMAND <> 'Killed'";
        List<DBSession> sessions = new ArrayList<>();
        // A fresh connection per call, closed by try-with-resources, so the session's own
        // connections are left untouched.
        try (Connection connection = session.newConnection();
                Statement statement = connection.createStatement();
                ResultSet rs = statement.executeQuery(sql)) {
            while (rs.next()) {
                sessions.add(new DBSession(rs.getLong(1)));
            }
        } catch (SQLException e) {
            // Wrapped unchecked, keeping the driver's message and cause.
            throw new UnexpectedException("Failed to list sessions: " + e.getMessage(), e);
        }
        return sessions;
    }

    public record DBSession(long id) {
    }
}
