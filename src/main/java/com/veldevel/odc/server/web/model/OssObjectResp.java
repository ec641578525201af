/*
 * Holds a storage object's bucket, object name and region, together with temporary access
 * credentials for it.
 */
package com.veldevel.odc.server.web.model;

import lombok.Data;

@Data
public class OssObjectResp {

    private String bucketName;
    private String objectName;
    private String region;
    private TempAccessCredential tempAccessCredential;

}
