// Stand-in for the itgov SDK, which no registry serves.
package com.aliyun.itgov.sdk.common.availability.statistic;

import lombok.Getter;
import lombok.ToString;

@Getter
@ToString
public class ClientStatistic {
    private long successCount;
    private long failureCount;
    private long failuresInRow;

    public synchronized void record(boolean success) {
        successCount += success ? 1 : 0;
        failureCount += success ? 0 : 1;
        failuresInRow = success ? 0 : failuresInRow + 1;
    }
}
