/*
 * Posts a RamCheckReq to the endpoint the request carries and turns the JSON answer into a
 * RamCheckResult holding the permitted flag and the permission list. The bean exists only under
 * the privateAliyun profile, and one ObjectMapper and one RestTemplate are shared by all calls.
 */
package com.veldevel.odc.service.iam;

import com.fasterxml.jackson.core.type.TypeReference;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.veldevel.odc.core.authority.util.SkipAuthorize;
import com.veldevel.odc.core.shared.PreConditions;
import com.veldevel.odc.core.shared.constant.ErrorCodes;
import com.veldevel.odc.core.shared.exception.ExternalServiceError;
import com.veldevel.odc.service.iam.model.RamCheckReq;
import com.veldevel.odc.service.iam.model.RamCheckResult;
import com.veldevel.odc.service.iam.model.RamPermission;

import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.context.annotation.Profile;
import org.springframework.stereotype.Service;
import org.springframework.web.client.RestClientException;
import org.springframework.web.client.RestTemplate;

/**
 * Asks RAM whether a sub account of a primary account may use this server, and with which
 * permissions: the request is posted to the endpoint that it carries.
 */
@Service
@Profile("privateAliyun")
@SkipAuthorize("odc internal usage")
public class RamCheckService {
    private static final Logger log = LoggerFactory.getLogger(RamCheckService.class);
    private final ObjectMapper mapper = new ObjectMapper();
    private final RestTemplate restTemplate = new RestTemplate();

    public RamCheckResult check(RamCheckReq req) {
        // A blank endpoint fails before any network call; an endpoint x is called as x/check.
        PreConditions.notBlank(req.getEndpoint(), "ramEndpoint");
        JsonNode answer;
        try {
            answer = restTemplate.postForObject(req.getEndpoint() + "/check", req, JsonNode.class);
        } catch (RestClientException e) {
            throw new ExternalServiceError(ErrorCodes.ExternalServiceError, "RAM check failed: " + e.getMessage(), e);
        }
        // An empty response body yields a null answer, which is rejected here.
        PreConditions.notNull(answer, "ramCheckResult");
        // path returns a missing node instead of null when permissions is absent, so this line
        // does not throw a NullPointerException.
        List<RamPermission> permissions =
                mapper.convertValue(answer.path("permissions"), new TypeReference<List<RamPermission>>() {});
        log.info("RAM check done, subUserPk={}, permitted={}", req.getSubUserPk(), answer.path("permitted"));
        // A missing permitted field reads as false, which PrivateAliyunAuthenticationFilter treats
        // as a denial.
        return new RamCheckResult(answer.path("permitted").asBoolean(), permissions);
    }
}
