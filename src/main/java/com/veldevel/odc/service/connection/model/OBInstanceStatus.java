package com.veldevel.odc.service.connection.model;

/**
 * State of an OceanBase instance; OCP answers it as text.
 */
public enum OBInstanceStatus {
    ONLINE,
    PENDING_CREATE,
    PENDING_DELETE,
    OFFLINE,
    ABNORMAL,
    UNKNOWN;

    /**
     * Case-insensitive; null for no text, UNKNOWN for a text that names no state.
     */
    public static OBInstanceStatus fromValue(String value) {
        if (value == null || value.trim().isEmpty()) {
            return null;
        }
        for (OBInstanceStatus status : values()) {
            // Input is trimmed before comparing, so " online " matches ONLINE and "unknown"
            // matches UNKNOWN.
            if (status.name().equalsIgnoreCase(value.trim())) {
                return status;
            }
        }
        // Non-blank text that names no constant still yields a state, never null.
        return UNKNOWN;
    }
}
