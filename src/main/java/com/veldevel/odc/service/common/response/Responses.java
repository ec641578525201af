/*
 * Builds v2 success answers stamped with the current request's trace ids: ok for one value, list
 * for a list.
 */
package com.veldevel.odc.service.common.response;

import java.util.List;

public class Responses {

    public static <T> SuccessResponse<T> ok(T data) {
        return new SuccessResponse<>(data);
    }

    public static <T> ListResponse<T> list(List<T> contents) {
        return new ListResponse<>(contents);
    }
}
