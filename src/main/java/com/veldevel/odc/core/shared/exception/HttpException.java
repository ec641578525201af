package com.veldevel.odc.core.shared.exception;

import com.veldevel.odc.core.shared.constant.ErrorCode;

import org.springframework.http.HttpStatus;

import lombok.Getter;

/**
 * An error answered to the client with an HTTP status, an error code and its arguments.
 */
@Getter
public abstract class HttpException extends RuntimeException {
    private final ErrorCode errorCode;
    private final Object[] args;

    protected HttpException(ErrorCode errorCode, Object[] args, String message) {
        this(errorCode, args, message, null);
    }

    protected HttpException(ErrorCode errorCode, Object[] args, String message, Throwable cause) {
        // A null message falls back to the English template text, so NotFoundException, which
        // passes null, still gets one.
        super(message != null ? message : errorCode.getEnglishMessage(args), cause);
        this.errorCode = errorCode;
        this.args = args;
    }

    /**
     * Each subclass fixes its own status, and the error code alone does not decide it.
     */
    public abstract HttpStatus httpStatus();
}
