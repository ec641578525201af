/*
 * Static helpers that read a session's cluster and tenant names from its connection config, and
 * its console connection id from the session itself.
 */
package com.veldevel.odc.core.session;

public class ConnectionSessionUtil {

    public static String getClusterName(ConnectionSession session) {
        return session.getConnectionConfig().getClusterName();
    }

    public static String getTenantName(ConnectionSession session) {
        return session.getConnectionConfig().getTenantName();
    }

    /**
     * The database's id of the session's console connection, as text.
     */
    public static String getConsoleConnectionId(ConnectionSession session) {
        return session.getConsoleConnectionId();
    }
}
