package com.veldevel.odc.core.shared.exception;

import com.veldevel.odc.core.shared.constant.ErrorCode;
import com.veldevel.odc.core.shared.constant.ErrorCodes;

import org.springframework.http.HttpStatus;

public class InternalServerError extends HttpException {

    public InternalServerError(String message) {
        super(ErrorCodes.InternalServerError, new Object[] {message}, message);
    }

    public InternalServerError(ErrorCode errorCode, Object[] args, String message) {
        super(errorCode, args, message);
    }

    @Override
    public HttpStatus httpStatus() {
        return HttpStatus.INTERNAL_SERVER_ERROR;
    }
}
