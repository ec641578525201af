/*
 * Registers DefaultHttpRequestProvider's behaviour unchanged for both Aliyun profiles.
 */
package com.veldevel.odc.service.dispatch;

import org.springframework.context.annotation.Profile;
import org.springframework.stereotype.Component;

@Component
@Profile({"publicAliyun", "privateAliyun"})
public class AlibabaCloudHttpRequestProvider extends DefaultHttpRequestProvider {
}
