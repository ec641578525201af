/*
 * An unsupported request answered with 400, not 5xx; the second constructor takes any code and
 * args, such as OscNotEnabled with an instance name.
 */
package com.veldevel.odc.core.shared.exception;

import com.veldevel.odc.core.shared.constant.ErrorCode;
import com.veldevel.odc.core.shared.constant.ErrorCodes;

import org.springframework.http.HttpStatus;

public class UnsupportedException extends HttpException {

    public UnsupportedException(String message) {
        super(ErrorCodes.Unsupported, new Object[] {message}, message);
    }

    public UnsupportedException(ErrorCode errorCode, Object[] args, String message) {
        super(errorCode, args, message);
    }

    @Override
    public HttpStatus httpStatus() {
        return HttpStatus.BAD_REQUEST;
    }
}
