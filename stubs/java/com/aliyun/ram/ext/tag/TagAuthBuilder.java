// Stand-in for the RAM tag SDK, which no registry serves: the settings of its clients.
package com.aliyun.ram.ext.tag;

import com.aliyun.itgov.sdk.common.availability.service.ClientAvailabilityService;
import com.aliyun.itgov.sdk.common.availability.strategy.ClientAvailabilityStrategy;
import com.aliyun.itgov.sdk.common.log.service.SlsLoggerFactory;
import com.aliyuncs.http.HttpClientConfig;
import com.google.common.base.Ticker;

import java.util.Collections;

import lombok.Getter;
import lombok.Setter;
import lombok.experimental.Accessors;

/**
 * Chained setters; all but the access key and the endpoint (host:port, HTTP) have defaults.
 */
@Getter
@Setter
@Accessors(chain = true)
public class TagAuthBuilder {
    private String regionId = "cn-hangzhou";
    private String accessKeyId;
    private String accessKeySecret;
    private String endpoint;
    private String product = "Tag";
    private String version = "2018-11-09";
    private String action = "InnerListTagsByResourceIds";
    private String strongAction = "InnerStrongListTagsByResourceIds";
    private String endpointType = "innerAPI";
    private InterfaceType interfaceType = InterfaceType.RPC;
    private HttpClientConfig httpClientConfig = HttpClientConfig.getDefault();
    private Ticker ticker;
    private long tagQueryFailOverCacheExpireMs = 3600_000;
    private long tagQueryFailOverCacheMaxSize = 100_000;
    private long tagResTypeCacheTimeoutMs = 86400_000;
    private long tagResTypeCacheRefreshMs = 600_000;
    private long tagResTypeCacheMaxSize = 1000;
    private ClientAvailabilityService clientAvailabilityService = new ClientAvailabilityService(
            Collections.singletonMap("TagClient", new ClientAvailabilityStrategy(3, false)));
    private SlsLoggerFactory slsLoggerFactory = new SlsLoggerFactory();

    public enum InterfaceType {
        RPC,
        ROA
    }
}
