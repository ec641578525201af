/*
 * Wraps a string payload in a success response that can be rewritten in place into an error shape,
 * keeping the error code and message as flat fields. It can be turned into an error from an
 * HttpException, which also serializes a full ErrorResponse to JSON as the payload. It can instead
 * take its metadata from an ErrorResponse or an OdcResult. truncateErrorMessage then caps the
 * stored message.
 */
package com.veldevel.odc.server.web.model;

import com.veldevel.odc.common.json.JsonUtils;
import com.veldevel.odc.core.shared.PreConditions;
import com.veldevel.odc.core.shared.exception.HttpException;
import com.veldevel.odc.service.common.response.Error;
import com.veldevel.odc.service.common.response.ErrorResponse;
import com.veldevel.odc.service.common.response.OdcResult;
import com.veldevel.odc.service.common.response.SuccessResponse;

import java.util.Objects;
import java.util.Optional;

import lombok.Data;
import lombok.EqualsAndHashCode;
import lombok.NonNull;
import lombok.ToString;

/**
 * Equality and the string form include the inherited response fields as well as the two error
 * fields.
 */
@Data
@EqualsAndHashCode(callSuper = true)
@ToString(callSuper = true)
public class GenericResponse extends SuccessResponse<String> {

    private String errorCode;
    private String errorMessage;

    public GenericResponse(String data) {
        super(data);
    }

    /**
     * Builds an ErrorResponse that carries this response's server, trace, request id, duration and
     * timestamp. It then marks this response as failed with the exception's status and error text,
     * and replaces the payload with that ErrorResponse as JSON.
     */
    public void convertToErrorResponse(@NonNull HttpException httpException) {
        Error error = Error.of(httpException.getErrorCode(), httpException.getArgs());
        ErrorResponse errorResponse = new ErrorResponse(httpException.httpStatus(), error);

        errorResponse.setServer(getServer());
        errorResponse.setTraceId(getTraceId());
        errorResponse.setRequestId(getRequestId());
        errorResponse.setDurationMillis(getDurationMillis());
        errorResponse.setTimestamp(getTimestamp());

        this.setSuccessful(false);
        this.setHttpStatus(httpException.httpStatus());
        this.setErrorCode(error.getCode());
        this.setErrorMessage(error.getMessage());
        this.setData(JsonUtils.toJson(errorResponse));
    }

    public void valueFrom(ErrorResponse errorResponse) {
        PreConditions.notNull(errorResponse, "errorResponse");

        this.setSuccessful(errorResponse.getSuccessful());
        this.setHttpStatus(errorResponse.getHttpStatus());
        this.setDurationMillis(errorResponse.getDurationMillis());
        this.setRequestId(errorResponse.getRequestId());
        this.setServer(errorResponse.getServer());
        this.setTimestamp(errorResponse.getTimestamp());
        this.setTraceId(errorResponse.getTraceId());

        // A missing error falls back to a default-constructed Error, so the code and message are
        // read without a null check.
        Error error = Optional.ofNullable(errorResponse.getError()).orElse(new Error());
        this.setErrorCode(error.getCode());
        this.setErrorMessage(error.getMessage());
    }

    /**
     * Only metadata and the error code and message are copied; successful and httpStatus keep
     * their current values.
     */
    public void valueFrom(OdcResult odcResult) {
        PreConditions.notNull(odcResult, "odcResult");

        this.setDurationMillis(odcResult.getDurationMillis());
        this.setRequestId(odcResult.getRequestId());
        this.setServer(odcResult.getServer());
        this.setTimestamp(odcResult.getTimestamp());
        this.setTraceId(odcResult.getTraceId());
        this.setErrorCode(odcResult.getErrCode());
        this.setErrorMessage(odcResult.getErrMsg());
    }

    /**
     * A message at least length characters long is cut to its first length characters, so "abcdef"
     * with length 4 becomes "abcd". A shorter or null message is left as is, and a negative length
     * makes substring throw on any non-null message.
     */
    public void truncateErrorMessage(int length) {
        if (Objects.nonNull(errorMessage) && errorMessage.length() >= length) {
            errorMessage = errorMessage.substring(0, length);
        }
    }

}
