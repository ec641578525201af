// Stand-in for the RAM tag SDK, which no registry serves.
package com.aliyun.ram.ext.tag.util;

import com.aliyun.ram.ext.tag.TagAuthBuilder;
import com.aliyuncs.DefaultAcsClient;
import com.aliyuncs.profile.DefaultProfile;

public final class AcsClientHelper {

    private AcsClientHelper() {}

    /**
     * A client that sends every request to the builder's endpoint.
     */
    public static DefaultAcsClient buildAcsClient(TagAuthBuilder builder) {
        DefaultProfile profile = DefaultProfile.getProfile(builder.getRegionId(), builder.getAccessKeyId(),
                builder.getAccessKeySecret());
        profile.setHttpClientConfig(builder.getHttpClientConfig());
        DefaultAcsClient client = new DefaultAcsClient(profile);
        client.setEndpointResolver(request -> builder.getEndpoint());
        return client;
    }
}
