/*
 * A v2 answer whose list sits under data.contents. The list constructor stamps the request's trace
 * ids; the no-argument constructor keeps the defaults for reading JSON.
 */
package com.veldevel.odc.service.common.response;

import java.util.List;

import lombok.Data;
import lombok.EqualsAndHashCode;
import lombok.NoArgsConstructor;

@Data
@NoArgsConstructor
@EqualsAndHashCode(callSuper = true)
public class ListResponse<T> extends BaseResponse {
    private ListData<T> data;

    public ListResponse(List<T> contents) {
        traceServedRequest();
        this.data = new ListData<>(contents);
    }

    @Data
    @NoArgsConstructor
    public static class ListData<T> {
        private List<T> contents;

        public ListData(List<T> contents) {
            this.contents = contents;
        }
    }
}
