package com.veldevel.odc.service.common.response;

import com.veldevel.odc.common.trace.TraceContextHolder;

import java.time.OffsetDateTime;

import lombok.Data;

/**
 * The answer of the v1 API: data, or an error code and message.
 */
@Data
public class OdcResult<T> {
    private T data;
    private String errCode;
    private String errMsg;
    private Long durationMillis;
    private String requestId;
    private String traceId;
    /**
     * Unlike BaseResponse, resolves the host name anew for each answer.
     */
    private String server = BaseResponse.serverName();
    private OffsetDateTime timestamp = OffsetDateTime.now();

    public static <T> OdcResult<T> ok(T data) {
        OdcResult<T> result = served();
        result.setData(data);
        return result;
    }

    /**
     * No data is set, so data of an error answer is null.
     */
    public static <T> OdcResult<T> error(String errCode, String errMsg) {
        OdcResult<T> result = served();
        result.setErrCode(errCode);
        result.setErrMsg(errMsg);
        return result;
    }

    /**
     * An answer that this server builds carries the ids of the request being served; one read back
     * from JSON keeps only the ids that its JSON holds.
     */
    private static <T> OdcResult<T> served() {
        OdcResult<T> result = new OdcResult<>();
        result.setRequestId(TraceContextHolder.getRequestId());
        result.setTraceId(TraceContextHolder.getTraceId());
        return result;
    }
}
