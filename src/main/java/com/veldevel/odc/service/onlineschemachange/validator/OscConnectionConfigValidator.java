package com.veldevel.odc.service.onlineschemachange.validator;

import com.veldevel.odc.service.connection.model.ConnectionConfig;

/**
 * A check with no result: accepting means returning normally, refusing means throwing.
 */
public interface OscConnectionConfigValidator {
    /**
     * Throws when online schema change may not run on this connection.
     */
    void valid(ConnectionConfig config);
}
