/*
 * Reads and writes three named trace values in the SLF4J MDC, so each value belongs to the thread
 * that set it and can appear in log lines whose pattern names its key.
 */
package com.veldevel.odc.common.trace;

import org.slf4j.MDC;

/**
 * Per-request trace values kept in the logging MDC of the serving thread.
 */
public class TraceContextHolder {
    public static final String TRACE_ID = "traceId";
    public static final String REQUEST_ID = "requestId";
    public static final String CALLER_BID = "callerBid";

    public static String getTraceId() {
        return MDC.get(TRACE_ID);
    }

    public static void setTraceId(String traceId) {
        MDC.put(TRACE_ID, traceId);
    }

    public static String getRequestId() {
        return MDC.get(REQUEST_ID);
    }

    public static void setRequestId(String requestId) {
        MDC.put(REQUEST_ID, requestId);
    }

    public static String getCallerBid() {
        return MDC.get(CALLER_BID);
    }

    public static void setCallerBid(String callerBid) {
        MDC.put(CALLER_BID, callerBid);
    }

    /**
     * Clears the whole MDC of this thread, including keys not set here, so a pooled thread does
     * not carry the values into its next request.
     */
    public static void clear() {
        MDC.clear();
    }
}
