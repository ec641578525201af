package com.veldevel.odc.service.onlineschemachange.oms.request;

import lombok.Data;

/**
 * Envelope of an OMS answer; data is set only when success is true.
 */
@Data
public class OmsApiReturnResult<T> {
    /**
     * OmsClient throws on false and returns data only on true.
     */
    private boolean success;
    private String errorCode;
    private String errorMessage;
    private T data;
}
