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
    private String requestId = TraceContextHolder.getRequestId();
    private String traceId = TraceContextHolder.getTraceId();
    private String server = BaseResponse.serverName();
    private OffsetDateTime timestamp = OffsetDateTime.now();

    public static <T> OdcResult<T> ok(T data) {
        OdcResult<T> result = new OdcResult<>();
        result.setData(data);
        return result;
    }

    public static <T> OdcResult<T> error(String errCode, String errMsg) {
        OdcResult<T> result = new OdcResult<>();
        result.setErrCode(errCode);
        result.setErrMsg(errMsg);
        return result;
    }
}
