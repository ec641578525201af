/*
 * Registers the inherited expired-document clearing schedules as a Spring configuration, active
 * only under the publicAliyun and privateAliyun profiles.
 */
package com.veldevel.odc.service.flow.task;

import org.springframework.context.annotation.Configuration;
import org.springframework.context.annotation.Profile;

@Profile({"publicAliyun", "privateAliyun"})
@Configuration
public class AlibabaCloudExpiredDocumentClearSchedules extends ExpiredDocumentClearSchedules {}
