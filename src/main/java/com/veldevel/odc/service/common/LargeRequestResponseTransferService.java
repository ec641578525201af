/*
 * Marked deprecated. Requests temporary upload credentials for a file name and copies them into
 * the web response models: key id, secret, token and expiration go into a TempAccessCredential,
 * while bucket, region and object path go onto the OssObjectResp that wraps it.
 */
package com.veldevel.odc.service.common;

import com.veldevel.odc.core.authority.util.SkipAuthorize;
import com.veldevel.odc.server.web.model.OssObjectResp;
import com.veldevel.odc.server.web.model.TempAccessCredential;
import com.veldevel.odc.service.objectstorage.cloud.CloudResourceService;
import com.veldevel.odc.service.objectstorage.cloud.model.UploadObjectTemporaryCredential;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
@Deprecated
@SkipAuthorize("odc internal usage")
public class LargeRequestResponseTransferService {

    @Autowired
    private CloudResourceService cloudResourceService;

    /**
     * The expiration is passed to the credential request unchanged; its unit is whatever
     * CloudResourceService expects.
     */
    public OssObjectResp getTempTransferFile(String fileName, long expiration) {
        CloudResourceService.GenerateTempCredentialReq req =
                CloudResourceService.GenerateTempCredentialReq.of(fileName, expiration);
        UploadObjectTemporaryCredential credential = cloudResourceService.generateTempCredential(req);
        TempAccessCredential accessCredential = new TempAccessCredential();
        accessCredential.setAccessKeyId(credential.getAccessKeyId());
        accessCredential.setAccessKeySecret(credential.getAccessKeySecret());
        // The field names differ between models: securityToken becomes token, and below, filePath
        // becomes objectName.
        accessCredential.setToken(credential.getSecurityToken());
        accessCredential.setExpiration(credential.getExpiration());
        OssObjectResp resp = new OssObjectResp();
        resp.setBucketName(credential.getBucket());
        resp.setRegion(credential.getRegion());
        resp.setObjectName(credential.getFilePath());
        resp.setTempAccessCredential(accessCredential);
        return resp;
    }
}
