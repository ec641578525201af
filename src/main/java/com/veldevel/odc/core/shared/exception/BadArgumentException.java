/*
 * A bad-request error answered with 400: either the BadArgument code with the message as its one
 * argument, or any code and args the caller gives, such as PathTraversalDetected.
 */
package com.veldevel.odc.core.shared.exception;

import com.veldevel.odc.core.shared.constant.ErrorCode;
import com.veldevel.odc.core.shared.constant.ErrorCodes;

import org.springframework.http.HttpStatus;

public class BadArgumentException extends HttpException {

    public BadArgumentException(String message) {
        super(ErrorCodes.BadArgument, new Object[] {message}, message);
    }

    public BadArgumentException(ErrorCode errorCode, Object[] args, String message) {
        super(errorCode, args, message);
    }

    @Override
    public HttpStatus httpStatus() {
        return HttpStatus.BAD_REQUEST;
    }
}
