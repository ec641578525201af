/*
 * Opens a new ConnectionSession with a random id for one connection config. It opens the console
 * connection and records that connection's server-side id from CONNECTION_ID(). Any SQLException
 * expires the session and becomes a BadArgumentException naming the connection.
 */
package com.veldevel.odc.service.session.factory;

import com.veldevel.odc.common.util.StringUtils;
import com.veldevel.odc.core.session.ConnectionSession;
import com.veldevel.odc.core.shared.PreConditions;
import com.veldevel.odc.core.shared.exception.BadArgumentException;
import com.veldevel.odc.service.connection.model.ConnectionConfig;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;

/**
 * Opens a session on the database of a connection: its console connection and that connection's id.
 */
public class DefaultConnectSessionFactory {
    private final ConnectionConfig connectionConfig;

    public DefaultConnectSessionFactory(ConnectionConfig connectionConfig) {
        // A null config fails here rather than later in generateSession.
        this.connectionConfig = PreConditions.notNull(connectionConfig, "connectionConfig");
    }

    public ConnectionSession generateSession() {
        ConnectionSession session = new ConnectionSession(StringUtils.uuid(), connectionConfig);
        Connection connection = null;
        try {
            connection = session.newConnection();
            try (Statement statement = connection.createStatement();
                    ResultSet resultSet = statement.executeQuery("SELECT CONNECTION_ID()")) {
                // CONNECTION_ID() gives one row, whose first column is read as a string.
                resultSet.next();
                session.setConsoleConnectionId(resultSet.getString(1));
            }
            session.setConsoleConnection(connection);
            return session;
        } catch (SQLException e) {
            // connection is null when newConnection itself failed; either way it is set on the
            // session before expire.
            session.setConsoleConnection(connection);
            session.expire();
            throw new BadArgumentException("Failed to connect to connection " + connectionConfig.getId()
                    + ": " + e.getMessage());
        }
    }
}
