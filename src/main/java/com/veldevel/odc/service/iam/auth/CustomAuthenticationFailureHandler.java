package com.veldevel.odc.service.iam.auth;

import com.veldevel.odc.common.json.JsonUtils;
import com.veldevel.odc.common.trace.TraceContextHolder;
import com.veldevel.odc.common.util.StringUtils;
import com.veldevel.odc.core.shared.constant.ErrorCodes;
import com.veldevel.odc.service.common.response.Error;
import com.veldevel.odc.service.common.response.ErrorResponse;
import com.veldevel.odc.service.common.response.OdcResult;

import java.io.IOException;
import java.nio.charset.StandardCharsets;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.springframework.http.HttpStatus;
import org.springframework.http.MediaType;
import org.springframework.security.core.AuthenticationException;
import org.springframework.security.web.authentication.AuthenticationFailureHandler;
import org.springframework.stereotype.Component;

/**
 * A failed login is answered with 401 and the error envelope of the API called: an OdcResult for
 * /api/v1, an ErrorResponse otherwise. The login filters run before the request-id filter, so a
 * call without a request id gets a fresh one for the body (removed again once the body is written).
 */
@Component
public class CustomAuthenticationFailureHandler implements AuthenticationFailureHandler {

    @Override
    public void onAuthenticationFailure(HttpServletRequest request, HttpServletResponse response,
            AuthenticationException exception) throws IOException {
        // Set only when absent, so a request id that is already present is kept in the body.
        boolean freshRequestId = TraceContextHolder.getRequestId() == null;
        if (freshRequestId) {
            TraceContextHolder.setRequestId(StringUtils.uuid());
        }
        try {
            // The exception's message becomes the argument of the Unauthorized error text.
            Object[] args = new Object[] {exception.getMessage()};
            Error error = Error.of(ErrorCodes.Unauthorized, args);
            // The prefix includes the trailing slash, so a bare "/api/v1" gets the ErrorResponse
            // form.
            Object body = request.getRequestURI().startsWith("/api/v1/")
                    ? OdcResult.error(error.getCode(), error.getMessage())
                    : new ErrorResponse(HttpStatus.UNAUTHORIZED, error);
            // Status, type and encoding must be set before getWriter, or the writer ignores the
            // charset.
            response.setStatus(HttpStatus.UNAUTHORIZED.value());
            response.setContentType(MediaType.APPLICATION_JSON_VALUE);
            response.setCharacterEncoding(StandardCharsets.UTF_8.name());
            response.getWriter().write(JsonUtils.toJson(body));
        } finally {
            // Cleared only when set here, so the pooled thread does not carry this id into the
            // next request.
            if (freshRequestId) {
                TraceContextHolder.setRequestId(null);
            }
        }
    }

}
