package com.veldevel.odc.service.common.response;

import com.veldevel.odc.common.trace.TraceContextHolder;

import java.net.InetAddress;
import java.time.OffsetDateTime;

import org.springframework.http.HttpStatus;

import lombok.Data;

/**
 * Fields every v2 answer carries; the trace values of one that this server builds come from the
 * request being served.
 */
@Data
public abstract class BaseResponse {
    /**
     * Resolved once when the class loads, not for each answer.
     */
    private static final String SERVER = serverName();

    private Boolean successful = true;
    private HttpStatus httpStatus = HttpStatus.OK;
    private Long durationMillis;
    private String requestId;
    private String traceId;
    private String server = SERVER;
    /**
     * Set when the object is created; a timestamp in JSON read back replaces it.
     */
    private OffsetDateTime timestamp = OffsetDateTime.now();

    /**
     * Stamps an answer that this server builds with the ids of the request being served; an answer
     * read back from JSON keeps only the ids that its JSON holds.
     */
    protected void traceServedRequest() {
        this.requestId = TraceContextHolder.getRequestId();
        this.traceId = TraceContextHolder.getTraceId();
    }

    /**
     * Package-private so that OdcResult can use it too.
     */
    static String serverName() {
        try {
            return InetAddress.getLocalHost().getHostName();
        } catch (Exception e) {
            return "localhost";
        }
    }
}
