package com.veldevel.odc.service.onlineschemachange.oms.request;

import lombok.Data;

/**
 * An OceanBase tenant that OMS is to reach: the caller's uid, cluster and tenant.
 */
@Data
public class CreateOceanBaseDataSourceRequest {
    /**
     * BaseCreateOmsProjectValve sets only cluster and tenant; doCreateDataSourceRequest may fill
     * the rest.
     */
    private String uid;
    private String vpcId;
    private String cluster;
    private String tenant;
}
