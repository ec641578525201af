package com.veldevel.odc.service.onlineschemachange.oms.exception;

import lombok.Getter;

/**
 * An OMS call that OMS answered as failed, with its error code and message.
 */
@Getter
public class OmsException extends RuntimeException {
    private final String errorCode;
    private final String errorMessage;

    public OmsException(String errorCode, String errorMessage) {
        // The message joins code and text, e.g. "OMS error UNKNOWN_ERROR: ...". Both parts are
        // also kept apart for callers.
        super("OMS error " + errorCode + ": " + errorMessage);
        this.errorCode = errorCode;
        this.errorMessage = errorMessage;
    }
}
