package com.veldevel.odc.core.shared.exception;

import com.veldevel.odc.core.shared.constant.ErrorCode;
import com.veldevel.odc.core.shared.constant.ErrorCodes;

import org.springframework.http.HttpStatus;

public class AccessDeniedException extends HttpException {

    public AccessDeniedException(String message) {
        super(ErrorCodes.AccessDenied, new Object[] {message}, message);
    }

    public AccessDeniedException(ErrorCode errorCode, Object[] args, String message) {
        super(errorCode, args, message);
    }

    @Override
    public HttpStatus httpStatus() {
        return HttpStatus.FORBIDDEN;
    }
}
