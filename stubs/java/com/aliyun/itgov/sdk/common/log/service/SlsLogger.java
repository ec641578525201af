// Stand-in for the itgov SDK, which no registry serves: its log service logger writes through slf4j.
package com.aliyun.itgov.sdk.common.log.service;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class SlsLogger {
    private final Logger logger;

    public SlsLogger(Class<?> type) {
        this.logger = LoggerFactory.getLogger(type);
    }

    public void info(String message) {
        logger.info(message);
    }

    public void error(String message, Throwable e) {
        logger.error(message, e);
    }
}
