/*
 * A failure of the server's own state, as Verify raises, answered with 500 under the Unexpected
 * code; a cause may be chained.
 */
package com.veldevel.odc.core.shared.exception;

import com.veldevel.odc.core.shared.constant.ErrorCodes;

import org.springframework.http.HttpStatus;

public class UnexpectedException extends HttpException {

    public UnexpectedException(String message) {
        super(ErrorCodes.Unexpected, new Object[] {message}, message);
    }

    public UnexpectedException(String message, Throwable cause) {
        super(ErrorCodes.Unexpected, new Object[] {message}, message, cause);
    }

    @Override
    public HttpStatus httpStatus() {
        return HttpStatus.INTERNAL_SERVER_ERROR;
    }
}
