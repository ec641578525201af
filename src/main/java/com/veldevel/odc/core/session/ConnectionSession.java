package com.veldevel.odc.core.session;

import com.veldevel.odc.service.connection.model.ConnectionConfig;

import java.io.File;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.SQLException;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import lombok.Getter;
import lombok.Setter;

import org.apache.commons.io.FileUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * A session on the database of a stored connection: one console connection that runs the user's
 * SQL, the binary cells of its results by sql id, and a folder for uploaded files. Expiring it
 * closes the connection and drops both.
 */
@Getter
public class ConnectionSession {
    private static final Logger log = LoggerFactory.getLogger(ConnectionSession.class);

    private final String id;
    private final ConnectionConfig connectionConfig;
    /**
     * Keys come from cellKey. ConcurrentHashMap rejects null keys and values.
     */
    private final Map<String, byte[]> binaryCells = new ConcurrentHashMap<>();
    private final File uploadDir;
    @Setter
    private Long userId;
    @Setter
    private Connection consoleConnection;
    @Setter
    private String consoleConnectionId;

    public ConnectionSession(String id, ConnectionConfig connectionConfig) {
        this.id = id;
        this.connectionConfig = connectionConfig;
        // The folder is only named here, not created. Two sessions with the same id would share
        // it.
        this.uploadDir = new File(FileUtils.getTempDirectory(), "odc-session-" + id);
    }

    /**
     * Opens another connection to the same database, e.g. to read the database's state while the
     * console is busy; the caller closes it.
     */
    public Connection newConnection() throws SQLException {
        ConnectionConfig c = connectionConfig;
        String url = "jdbc:mariadb://" + c.getHost() + ":" + c.getPort() + "/"
                + (c.getDefaultSchema() == null ? "" : c.getDefaultSchema());
        // Each call opens a separate physical connection that the session does not track.
        return DriverManager.getConnection(url, c.getUsername(), c.getPassword());
    }

    public static String cellKey(String sqlId, Integer row, Integer col) {
        // ("s1", 2, 5) gives "s1/2/5"; a null row gives "s1/null/5".
        return sqlId + "/" + row + "/" + col;
    }

    /**
     * Cells and files are dropped before the close, so they go even if closing fails. The
     * connection field keeps its value, and a second close on a closed JDBC connection does
     * nothing.
     */
    public synchronized void expire() {
        binaryCells.clear();
        // deleteQuietly ignores a folder that was never made, as well as any failure while
        // deleting.
        FileUtils.deleteQuietly(uploadDir);
        try {
            if (consoleConnection != null) {
                consoleConnection.close();
            }
        } catch (SQLException e) {
            log.warn("Failed to close console connection, sessionId={}", id, e);
        }
    }
}
