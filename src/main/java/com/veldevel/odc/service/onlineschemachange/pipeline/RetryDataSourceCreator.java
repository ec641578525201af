package com.veldevel.odc.service.onlineschemachange.pipeline;

import com.veldevel.odc.core.shared.exception.UnexpectedException;
import com.veldevel.odc.service.onlineschemachange.oms.exception.OmsException;

import java.util.concurrent.TimeUnit;
import java.util.function.Supplier;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Tries the creation again until it succeeds. A failure is final when the ready supplier said, before
 * that try, that the white IPs are there (then they are not the cause), or when the timeout has passed.
 */
public class RetryDataSourceCreator implements DataSourceCreator {
    private static final Logger log = LoggerFactory.getLogger(RetryDataSourceCreator.class);
    private static final long RETRY_INTERVAL_MILLIS = 500;

    @Override
    public String create(Supplier<String> creator, Supplier<Boolean> ready, int timeoutSeconds) {
        long deadline = System.currentTimeMillis() + TimeUnit.SECONDS.toMillis(timeoutSeconds);
        while (true) {
            // Asked before each try, so a failure is judged final by the state that try started
            // from.
            boolean ipsReady = Boolean.TRUE.equals(ready.get());
            try {
                return creator.get();
            } catch (OmsException ex) {
                // A timeout of zero or less makes the first failure final. Exceptions other than
                // OmsException propagate at once.
                if (ipsReady || System.currentTimeMillis() >= deadline) {
                    throw ex;
                }
                log.info("Create data source failed, try again in {} ms, reason={}", RETRY_INTERVAL_MILLIS,
                        ex.getErrorMessage());
            }
            try {
                Thread.sleep(RETRY_INTERVAL_MILLIS);
            } catch (InterruptedException e) {
                // Keeps the interrupt flag set for callers further up.
                Thread.currentThread().interrupt();
                throw new UnexpectedException("Interrupted while creating data source", e);
            }
        }
    }
}
