package com.veldevel.odc.server.web.trace;

import javax.servlet.annotation.WebFilter;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.context.annotation.Profile;

/**
 * Alibaba Cloud specific request body logger filter
 *
 */
@Profile({"publicAliyun", "privateAliyun"})
@WebFilter(urlPatterns = "/api/*")
public class AlibabaCloudRequestBodyCopyFilter extends RequestBodyCopyFilter {

    // Only the logger differs from the parent, so log output is tagged with this class. Active
    // under either Aliyun profile.
    private static final Logger log = LoggerFactory.getLogger(AlibabaCloudRequestBodyCopyFilter.class);

}
