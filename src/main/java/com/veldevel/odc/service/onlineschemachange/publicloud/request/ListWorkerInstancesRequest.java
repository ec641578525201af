/*
 * Asks for the worker instances of the user given by uid.
 */
package com.veldevel.odc.service.onlineschemachange.publicloud.request;

import lombok.Data;

@Data
public class ListWorkerInstancesRequest {
    private String uid;
}
