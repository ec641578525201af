/*
 * An access-denied error answered with 403; the message is both the detail text and the single
 * template argument.
 */
package com.veldevel.odc.core.shared.exception;

import com.veldevel.odc.core.shared.constant.ErrorCodes;

import org.springframework.http.HttpStatus;

public class AccessDeniedException extends HttpException {

    public AccessDeniedException(String message) {
        super(ErrorCodes.AccessDenied, new Object[] {message}, message);
    }

    @Override
    public HttpStatus httpStatus() {
        return HttpStatus.FORBIDDEN;
    }
}
