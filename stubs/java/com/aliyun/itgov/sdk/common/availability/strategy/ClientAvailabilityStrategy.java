// Stand-in for the itgov SDK, which no registry serves.
package com.aliyun.itgov.sdk.common.availability.strategy;

import com.aliyun.itgov.sdk.common.availability.statistic.ClientStatistic;

import java.util.concurrent.Callable;

/**
 * Counts the calls it runs; the client is unavailable after maxFailuresInRow failures in a row.
 */
public class ClientAvailabilityStrategy {
    private final ClientStatistic statistic = new ClientStatistic();
    private final int maxFailuresInRow;
    private final boolean failTolerance;

    public ClientAvailabilityStrategy(int maxFailuresInRow, boolean failTolerance) {
        this.maxFailuresInRow = maxFailuresInRow;
        this.failTolerance = failTolerance;
    }

    public boolean getAvailable() {
        return statistic.getFailuresInRow() < maxFailuresInRow;
    }

    public boolean isFailTolerance() {
        return failTolerance;
    }

    public <T> T record(Callable<T> call) throws Exception {
        boolean success = false;
        try {
            T result = call.call();
            success = true;
            return result;
        } finally {
            statistic.record(success);
        }
    }

    public ClientStatistic show() {
        return statistic;
    }
}
