/*
 * A failed v2 answer holding an Error. The constructor stamps the request's trace ids, marks the
 * answer unsuccessful and sets the given status. The no-argument constructor is for reading JSON.
 */
package com.veldevel.odc.service.common.response;

import org.springframework.http.HttpStatus;

import lombok.Data;
import lombok.EqualsAndHashCode;
import lombok.NoArgsConstructor;

@Data
@NoArgsConstructor
@EqualsAndHashCode(callSuper = true)
public class ErrorResponse extends BaseResponse {
    private Error error;

    public ErrorResponse(HttpStatus httpStatus, Error error) {
        traceServedRequest();
        setSuccessful(false);
        setHttpStatus(httpStatus);
        this.error = error;
    }
}
