// Stand-in for the itgov SDK, which no registry serves.
package com.aliyun.itgov.sdk.common.log.service;

public class SlsLoggerFactory {

    public SlsLogger getLogger(Class<?> type) {
        return new SlsLogger(type);
    }
}
