/*
 * Builds the object-storage settings that callers of CloudEnvConfigurations use by copying the
 * values held in OssConfiguration and marking the provider as Alibaba Cloud. The bean exists only
 * under the publicAliyun profile and is refresh-scoped, so after a refresh
 * getObjectStorageConfiguration reads the refreshed OSS values.
 */
package com.veldevel.odc.config;

import com.veldevel.odc.common.util.StringUtils;
import com.veldevel.odc.service.objectstorage.cloud.model.CloudEnvConfigurations;
import com.veldevel.odc.service.objectstorage.cloud.model.ObjectStorageConfiguration;
import com.veldevel.odc.service.objectstorage.cloud.model.OssConfiguration;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.cloud.context.config.annotation.RefreshScope;
import org.springframework.context.annotation.Profile;
import org.springframework.stereotype.Service;
import org.springframework.validation.annotation.Validated;

@Service("cloudEnvConfiguration")
@Validated
@Profile("publicAliyun")
@RefreshScope
public class PublicAlibabaCloudEnvConfigurations implements CloudEnvConfigurations {

    @Autowired
    private OssConfiguration ossConfiguration;

    @Override
    public ObjectStorageConfiguration getObjectStorageConfiguration() {
        // A new object is built on every call, so changes a caller makes to the returned value
        // never reach later results.
        ObjectStorageConfiguration configuration = new ObjectStorageConfiguration();
        configuration.setCloudProvider(ObjectStorageConfiguration.CloudProvider.ALIBABA_CLOUD);
        configuration.setRegion(ossConfiguration.getRegionId());
        configuration.setEndpoint(StringUtils.removeFirstStart(ossConfiguration.getEndpoint(),
                "https://", "http://"));
        configuration.setAccessKeyId(ossConfiguration.getAccessKeyId());
        configuration.setAccessKeySecret(ossConfiguration.getAccessKeySecret());
        configuration.setBucketName(ossConfiguration.getBucketName());
        configuration.setRoleArn(ossConfiguration.getArnRole());
        configuration.setRoleSessionName(ossConfiguration.getRoleSessionName());
        return configuration;
    }

}
