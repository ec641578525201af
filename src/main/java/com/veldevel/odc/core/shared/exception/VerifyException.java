/*
 * A 400 error under IllegalArgument with args {"value", message}; the message itself stays the
 * exception text.
 */
package com.veldevel.odc.core.shared.exception;

import com.veldevel.odc.core.shared.constant.ErrorCodes;

import org.springframework.http.HttpStatus;

public class VerifyException extends HttpException {

    public VerifyException(String message) {
        super(ErrorCodes.IllegalArgument, new Object[] {"value", message}, message);
    }

    @Override
    public HttpStatus httpStatus() {
        return HttpStatus.BAD_REQUEST;
    }
}
