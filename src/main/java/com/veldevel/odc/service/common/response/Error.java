/*
 * The code of an ErrorCode and its English message, filled in with the given arguments.
 */
package com.veldevel.odc.service.common.response;

import com.veldevel.odc.core.shared.constant.ErrorCode;

import lombok.Data;

@Data
public class Error {
    private String code;
    private String message;

    public static Error of(ErrorCode errorCode, Object[] args) {
        Error error = new Error();
        error.setCode(errorCode.code());
        error.setMessage(errorCode.getEnglishMessage(args));
        return error;
    }
}
