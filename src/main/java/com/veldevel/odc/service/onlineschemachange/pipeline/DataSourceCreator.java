package com.veldevel.odc.service.onlineschemachange.pipeline;

import java.util.function.Supplier;

/**
 * Keeps the wait-and-retry policy apart from the supplier that does the creating.
 */
public interface DataSourceCreator {
    /**
     * Creates an OMS data source through creator and returns its id; ready tells whether what the
     * creation waits for is there; timeoutSeconds bounds the wait.
     */
    String create(Supplier<String> creator, Supplier<Boolean> ready, int timeoutSeconds);
}
