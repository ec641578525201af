/*
 * Built through of, which copies the configured bucket, region and endpoint and derives the object
 * key from the current user.
 */
package com.veldevel.odc.server.web.model;

import com.veldevel.odc.service.iam.auth.AuthenticationFacade;
import com.veldevel.odc.service.objectstorage.cloud.model.OssConfiguration;

import lombok.Data;

/**
 * Where the caller puts a file into the cloud bucket: upload/{userId}/{fileName} of the configured
 * bucket.
 */
@Data
public class DownloadResp {
    private String bucketName;
    private String region;
    private String endpoint;
    private String objectName;

    public static DownloadResp of(AuthenticationFacade authenticationFacade, OssConfiguration ossConfiguration,
            String fileName) {
        DownloadResp resp = new DownloadResp();
        resp.setBucketName(ossConfiguration.getBucketName());
        resp.setRegion(ossConfiguration.getRegionId());
        resp.setEndpoint(ossConfiguration.getEndpoint());
        // User id 42 and fileName a.sql give upload/42/a.sql. The fileName is appended as given,
        // so a name containing slashes adds path levels.
        resp.setObjectName("upload/" + authenticationFacade.currentUserIdStr() + "/" + fileName);
        return resp;
    }
}
