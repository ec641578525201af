/*
 * Maps exceptions raised while handling a request to an HTTP status and an error code, and shapes
 * the body by the request path. Spring picks the most specific @ExceptionHandler. HttpException,
 * bad input and unmatched routes each get their own status, and every other exception falls to the
 * catch-all with 500. Each handler passes status, code and message to answer, which alone chooses
 * the envelope type. Only the catch-all logs a stack trace.
 */
package com.veldevel.odc.server.web;

import com.veldevel.odc.core.shared.constant.ErrorCodes;
import com.veldevel.odc.core.shared.exception.HttpException;
import com.veldevel.odc.service.common.response.Error;
import com.veldevel.odc.service.common.response.ErrorResponse;
import com.veldevel.odc.service.common.response.OdcResult;

import javax.servlet.http.HttpServletRequest;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.http.HttpStatus;
import org.springframework.http.ResponseEntity;
import org.springframework.http.converter.HttpMessageNotReadableException;
import org.springframework.web.bind.MethodArgumentNotValidException;
import org.springframework.web.bind.annotation.ExceptionHandler;
import org.springframework.web.bind.annotation.RestControllerAdvice;
import org.springframework.web.servlet.NoHandlerFoundException;

/**
 * Turns exceptions into the error answer of the API that was called: an OdcResult for /api/v1,
 * an ErrorResponse otherwise.
 */
@RestControllerAdvice
public class GlobalExceptionHandler {

    private static final Logger log = LoggerFactory.getLogger(GlobalExceptionHandler.class);

    @ExceptionHandler(HttpException.class)
    public ResponseEntity<Object> handleHttpException(HttpException e, HttpServletRequest request) {
        // Logged at info and without a stack trace. The status and error code come from the
        // exception itself.
        log.info("request failed, uri={}, reason={}", request.getRequestURI(), e.getMessage());
        return answer(request, e.httpStatus(), e.getErrorCode().code(), e.getMessage());
    }

    @ExceptionHandler({HttpMessageNotReadableException.class, MethodArgumentNotValidException.class,
            IllegalArgumentException.class})
    public ResponseEntity<Object> handleBadRequest(Exception e, HttpServletRequest request) {
        return answer(request, HttpStatus.BAD_REQUEST, ErrorCodes.BadArgument.code(), e.getMessage());
    }

    /**
     * Spring raises this only when it is set to throw for unmatched routes instead of serving its
     * default 404.
     */
    @ExceptionHandler(NoHandlerFoundException.class)
    public ResponseEntity<Object> handleNoHandlerFound(NoHandlerFoundException e, HttpServletRequest request) {
        return answer(request, HttpStatus.NOT_FOUND, ErrorCodes.NotFound.code(), e.getMessage());
    }

    @ExceptionHandler(Exception.class)
    public ResponseEntity<Object> handleException(Exception e, HttpServletRequest request) {
        // Passing e as the last argument makes SLF4J log its stack trace.
        log.warn("request failed, uri={}", request.getRequestURI(), e);
        return answer(request, HttpStatus.INTERNAL_SERVER_ERROR, ErrorCodes.Unexpected.code(), e.getMessage());
    }

    private ResponseEntity<Object> answer(HttpServletRequest request, HttpStatus status, String code,
            String message) {
        // The check runs on the raw URI, context path included. /api/v1/x gets an OdcResult, while
        // /api/v1 without the trailing slash, or /api/v2/x, gets an ErrorResponse.
        if (request.getRequestURI().startsWith("/api/v1/")) {
            return ResponseEntity.status(status).body(OdcResult.error(code, message));
        }
        Error error = new Error();
        error.setCode(code);
        error.setMessage(message);
        return ResponseEntity.status(status).body(new ErrorResponse(status, error));
    }
}
