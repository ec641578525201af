/*
 * A 404 error whose null message makes HttpException format the NotFound template, e.g. ODC_USER,
 * id, 7 gives "ODC_USER not found by id=7".
 */
package com.veldevel.odc.core.shared.exception;

import com.veldevel.odc.core.shared.constant.ErrorCodes;
import com.veldevel.odc.core.shared.constant.ResourceType;

import org.springframework.http.HttpStatus;

public class NotFoundException extends HttpException {

    public NotFoundException(ResourceType resourceType, String parameterName, Object parameterValue) {
        super(ErrorCodes.NotFound, new Object[] {resourceType.code(), parameterName, parameterValue}, null);
    }

    @Override
    public HttpStatus httpStatus() {
        return HttpStatus.NOT_FOUND;
    }
}
