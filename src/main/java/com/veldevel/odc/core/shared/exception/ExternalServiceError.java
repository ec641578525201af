/*
 * A failure of an outside service, answered with 500. The caller picks the code, such as
 * ExternalServiceError or ExternalOAMServiceError, whose template takes the message as its single
 * argument, and may attach the cause.
 */
package com.veldevel.odc.core.shared.exception;

import com.veldevel.odc.core.shared.constant.ErrorCode;
import com.veldevel.odc.core.shared.constant.ErrorCodes;

import org.springframework.http.HttpStatus;

public class ExternalServiceError extends HttpException {

    public ExternalServiceError(ErrorCode errorCode, String message) {
        super(errorCode, new Object[] {message}, message);
    }

    public ExternalServiceError(ErrorCode errorCode, String message, Throwable cause) {
        super(errorCode, new Object[] {message}, message, cause);
    }

    @Override
    public HttpStatus httpStatus() {
        return HttpStatus.INTERNAL_SERVER_ERROR;
    }
}
