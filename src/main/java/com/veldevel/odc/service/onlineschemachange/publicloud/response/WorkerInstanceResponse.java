/*
 * One worker instance in an answer, known by its id.
 */
package com.veldevel.odc.service.onlineschemachange.publicloud.response;

import lombok.Data;

@Data
public class WorkerInstanceResponse {
    private String id;
}
