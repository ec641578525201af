package com.veldevel.odc.service.common.response;

import com.veldevel.odc.common.trace.TraceContextHolder;

import java.net.InetAddress;
import java.time.OffsetDateTime;

import org.springframework.http.HttpStatus;

import lombok.Data;

/**
 * Fields every v2 answer carries; the trace values come from the request being served.
 */
@Data
public abstract class BaseResponse {
    private static final String SERVER = serverName();

    private Boolean successful = true;
    private HttpStatus httpStatus = HttpStatus.OK;
    private Long durationMillis;
    private String requestId = TraceContextHolder.getRequestId();
    private String traceId = TraceContextHolder.getTraceId();
    private String server = SERVER;
    private OffsetDateTime timestamp = OffsetDateTime.now();

    static String serverName() {
        try {
            return InetAddress.getLocalHost().getHostName();
        } catch (Exception e) {
            return "localhost";
        }
    }
}
