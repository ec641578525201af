package com.veldevel.odc.integration.ocp.model;

import lombok.Data;

/**
 * Envelope of an OCP caller-action answer; data is set only when success is true.
 */
@Data
public class PublicAlibabaCloudResponse<T> {
    /**
     * This is a primitive, so an answer lacking the field reads as false and is treated as a
     * failure.
     */
    private boolean success;
    private String errorCode;
    private String errorMessage;
    private T data;
}
