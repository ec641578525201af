/*
 * A successful v2 answer carrying one value, stamped with the served request's trace ids when
 * built with data.
 */
package com.veldevel.odc.service.common.response;

import lombok.Data;
import lombok.EqualsAndHashCode;
import lombok.NoArgsConstructor;

@Data
@NoArgsConstructor
@EqualsAndHashCode(callSuper = true)
public class SuccessResponse<T> extends BaseResponse {
    private T data;

    public SuccessResponse(T data) {
        traceServedRequest();
        this.data = data;
    }
}
