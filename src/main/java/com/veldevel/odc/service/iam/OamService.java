/*
 * Resolves a user's OAM role by asking the OAM CheckPermission API whether the user may access
 * each OamRole in turn, under the privateAliyun profile. getRoleName tries the roles in enum
 * declaration order and returns the first one granted, or UNKNOWN if none is.
 */
package com.veldevel.odc.service.iam;

import com.aliyuncs.DefaultAcsClient;
import com.aliyuncs.oam.model.v20170101.CheckPermissionRequest;
import com.aliyuncs.oam.model.v20170101.CheckPermissionResponse;
import com.veldevel.odc.core.authority.util.SkipAuthorize;
import com.veldevel.odc.core.shared.PreConditions;
import com.veldevel.odc.core.shared.constant.ErrorCodes;
import com.veldevel.odc.core.shared.exception.ExternalServiceError;
import com.veldevel.odc.service.iam.model.OamProperties;
import com.veldevel.odc.service.iam.model.OamRole;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.annotation.Profile;
import org.springframework.stereotype.Service;

@Service
@Profile("privateAliyun")
@SkipAuthorize("odc internal usage")
public class OamService {
    private static final Logger log = LoggerFactory.getLogger(OamService.class);
    @Autowired
    private OamProperties oamProperties;
    @Autowired
    private DefaultAcsClient oamClient;

    /**
     * The resource is the region, oceanbase, role and the lower-cased role name joined by colons,
     * with action access, and a null data field counts as not permitted. The emptiness checks run
     * before the try block and are not wrapped. Any failure inside it, including a non-numeric
     * uid, becomes an ExternalServiceError that carries the original message.
     */
    private boolean isPermitted(String uid, String roleName) {
        PreConditions.notEmpty(uid, "uid");
        PreConditions.notEmpty(roleName, "roleName");
        try {
            String regionName = oamProperties.getRegionName();
            CheckPermissionRequest request = new CheckPermissionRequest();
            request.setResource(regionName + ":oceanbase:role:" + roleName.toLowerCase());
            request.setActionField("access");
            request.setAliUid(Long.parseLong(uid));
            request.setVersion("2015-11-06");
            CheckPermissionResponse result = oamClient.getAcsResponse(request);
            return result.getData() == null ? false : result.getData();
        } catch (Throwable e) {
            throw new ExternalServiceError(ErrorCodes.ExternalOAMServiceError,
                    String.format("Check OAM permission failed, uid %s, roleName %s, errorMessage %s", uid, roleName,
                            e.getMessage()));
        }
    }

    /**
     * Declaration order decides the result when several roles are granted. An error from any check
     * ends the loop instead of skipping that role.
     */
    public OamRole getRoleName(String uid) {
        OamRole result = OamRole.UNKNOWN;
        for (OamRole role : OamRole.values()) {
            if (isPermitted(uid, role.getOamRole())) {
                log.info("Get OAM role for user succeeds, role {}, user {}", role.name(), uid);
                result = role;
                break;
            }
        }
        return result;
    }
}
