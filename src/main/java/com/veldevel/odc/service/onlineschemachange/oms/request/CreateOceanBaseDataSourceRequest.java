package com.veldevel.odc.service.onlineschemachange.oms.request;

import lombok.Data;

/**
 * An OceanBase tenant that OMS is to reach: cluster and tenant, address and account.
 */
@Data
public class CreateOceanBaseDataSourceRequest {
    private String uid;
    private String vpcId;
    private String cluster;
    private String tenant;
    private String host;
    private Integer port;
    private String userName;
    private String password;
}
