/*
 * A server-side failure answered with 500 under the InternalServerError code; the message is both
 * the text and the argument.
 */
package com.veldevel.odc.core.shared.exception;

import com.veldevel.odc.core.shared.constant.ErrorCodes;

import org.springframework.http.HttpStatus;

public class InternalServerError extends HttpException {

    public InternalServerError(String message) {
        super(ErrorCodes.InternalServerError, new Object[] {message}, message);
    }

    @Override
    public HttpStatus httpStatus() {
        return HttpStatus.INTERNAL_SERVER_ERROR;
    }
}
