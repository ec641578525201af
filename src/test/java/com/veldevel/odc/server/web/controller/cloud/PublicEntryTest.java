/*
 * Drives the public-cloud entry as a gateway would, through a POST to
 * /api/v2/aliyun/generic/PostOdcHttp. Each JSON body names the caller and carries the real URI,
 * method and body to run. caller() builds the caller fields and call() adds the three real fields.
 * The answer is an envelope whose data field holds the inner response as a JSON string, so most
 * tests parse twice. Each test uses its own uids, so users and organizations created at a first
 * call do not collide. Some tests first seed roles, automation rules or integrations straight into
 * the repositories.
 */
package com.veldevel.odc.server.web.controller.cloud;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.veldevel.odc.common.json.JsonUtils;
import com.veldevel.odc.common.trace.TraceContextHolder;
import com.veldevel.odc.metadb.automation.AutomationActionEntity;
import com.veldevel.odc.metadb.automation.AutomationActionRepository;
import com.veldevel.odc.metadb.automation.AutomationConditionEntity;
import com.veldevel.odc.metadb.automation.AutomationConditionRepository;
import com.veldevel.odc.metadb.automation.AutomationRuleEntity;
import com.veldevel.odc.metadb.automation.AutomationRuleRepository;
import com.veldevel.odc.metadb.iam.OrganizationEntity;
import com.veldevel.odc.metadb.iam.OrganizationRepository;
import com.veldevel.odc.metadb.iam.RoleEntity;
import com.veldevel.odc.metadb.iam.RoleRepository;
import com.veldevel.odc.metadb.iam.UserEntity;
import com.veldevel.odc.metadb.iam.UserPermissionRepository;
import com.veldevel.odc.metadb.iam.UserRepository;
import com.veldevel.odc.metadb.iam.UserResourceRoleRepository;
import com.veldevel.odc.metadb.iam.UserRoleRepository;
import com.veldevel.odc.metadb.integration.IntegrationEntity;
import com.veldevel.odc.metadb.integration.IntegrationRepository;
import com.veldevel.odc.service.common.response.ErrorResponse;
import com.veldevel.odc.service.common.response.OdcResult;
import com.veldevel.odc.test.PublicCloudTestBase;
import com.veldevel.odc.test.StandInForTests;

import java.time.Duration;
import java.time.OffsetDateTime;
import java.util.HashMap;
import java.util.Map;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.extension.ExtendWith;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.system.CapturedOutput;
import org.springframework.boot.test.system.OutputCaptureExtension;
import org.springframework.http.HttpStatus;
import org.springframework.web.client.HttpClientErrorException;
import org.springframework.web.client.RestTemplate;

/**
 * The public cloud entry as a gateway uses it: every call goes through the generic proxy.
 */
@ExtendWith(OutputCaptureExtension.class)
public class PublicEntryTest extends PublicCloudTestBase {
    /**
     * One shared mapper reads both the outer envelope and the inner JSON string.
     */
    private static final ObjectMapper MAPPER = new ObjectMapper();
    /**
     * With its default error handler RestTemplate throws HttpClientErrorException on a 4xx status,
     * which the refusal test depends on.
     */
    private final RestTemplate rest = new RestTemplate();

    @Autowired
    private UserRepository userRepository;
    @Autowired
    private OrganizationRepository organizationRepository;
    @Autowired
    private RoleRepository roleRepository;
    @Autowired
    private UserRoleRepository userRoleRepository;
    @Autowired
    private UserPermissionRepository userPermissionRepository;
    @Autowired
    private UserResourceRoleRepository userResourceRoleRepository;
    @Autowired
    private AutomationRuleRepository ruleRepository;
    @Autowired
    private AutomationConditionRepository conditionRepository;
    @Autowired
    private AutomationActionRepository actionRepository;
    @Autowired
    private IntegrationRepository integrationRepository;

    @Test
    void v1AnswerKeepsInnerRequestIdAndBodyIsLogged(CapturedOutput output) throws Exception {
        // The real body travels as a string, so the inner handler receives {"probe":"body-5001"}
        // as its request body.
        JsonNode answer = call(caller("customer", "5001", "5001", "1"), "/api/v1/pop/info/GetOdcTime", "POST",
                "{\"probe\":\"body-5001\"}");
        // data is a text node, not an object, so it is parsed again to reach the inner requestId
        // and payload.
        JsonNode inner = MAPPER.readTree(answer.get("data").asText());
        assertTrue(answer.get("errorCode").isNull());
        assertFalse(inner.get("requestId").asText().isEmpty());
        // The envelope must reuse the inner request id, not the r-5001 the gateway sent in the
        // body.
        assertEquals(inner.get("requestId").asText(), answer.get("requestId").asText());
        assertNotEquals("r-5001", answer.get("requestId").asText());
        OffsetDateTime time = OffsetDateTime.parse(inner.get("data").asText());
        // The inner payload is an offset date-time. Allowing 60 seconds either way tolerates clock
        // skew and run delay.
        assertTrue(Duration.between(time, OffsetDateTime.now()).abs().getSeconds() < 60);
        // Polls at most 50 times at 100 ms, about five seconds, and then the final assert fails if
        // the line never shows.
        for (int i = 0; i < 50 && !output.getOut().contains("body={\"probe\":\"body-5001\"}"); i++) {
            Thread.sleep(100); // the body is logged when the inner call ends
        }
        assertTrue(output.getOut().contains("body={\"probe\":\"body-5001\"}"));
    }

    @Test
    void unmappedPathAnswersNotFoundInEnvelopeOfItsVersion() throws Exception {
        // An unknown v1 path still answers through the envelope, with NotFound in both the
        // envelope errorCode and the inner errCode.
        JsonNode v1 = call(caller("customer", "5701", "5701", "1"), "/api/v1/no/such/path", "POST", "{}");
        JsonNode inner = MAPPER.readTree(v1.get("data").asText());
        assertEquals("NotFound", v1.get("errorCode").asText());
        assertEquals("NotFound", inner.get("errCode").asText());
        assertEquals(inner.get("requestId").asText(), v1.get("requestId").asText());
        // The v2 envelope also reports the status as the enum name NOT_FOUND. A null real body is
        // sent for the GET.
        JsonNode v2 = call(caller("customer", "5701", "5701", "1"), "/api/v2/no/such/path", "GET", null);
        assertEquals("NOT_FOUND", v2.get("httpStatus").asText());
        assertEquals("NotFound", v2.get("errorCode").asText());
        assertEquals(MAPPER.readTree(v2.get("data").asText()).get("requestId").asText(), v2.get("requestId").asText());
        assertNotEquals("r-5701", v2.get("requestId").asText());
    }

    @Test
    void answerReadBackKeepsOnlyIdsOfItsJson() {
        // Puts ids in the thread's trace holder so the reads below can show they do not copy them
        // into the result.
        TraceContextHolder.setRequestId("proxy-request");
        TraceContextHolder.setTraceId("proxy-trace");
        try {
            // JSON without a requestId leaves it null, even though the holder has one set.
            assertNull(JsonUtils.fromJson("{\"data\":\"x\"}", OdcResult.class).getRequestId());
            ErrorResponse read = JsonUtils.fromJson("{\"requestId\":\"inner\"}", ErrorResponse.class);
            assertEquals("inner", read.getRequestId());
            assertNull(read.getTraceId());
        } finally {
            // Cleared in finally so these ids do not leak into later tests that run on the same
            // thread.
            TraceContextHolder.clear();
        }
    }

    @Test
    void partnerIsRefusedWith401CarryingItsRequestId() throws Exception {
        // A partner caller is refused: the v2 envelope carries UNAUTHORIZED and a fresh, non-empty
        // request id.
        JsonNode answer = call(caller("partner", "5101", "5101", "1"), "/api/v2/config/systemConfigs", "GET", null);
        assertEquals("UNAUTHORIZED", answer.get("httpStatus").asText());
        assertEquals("Unauthorized", answer.get("errorCode").asText());
        assertNotEquals("r-5101", answer.get("requestId").asText());
        assertFalse(answer.get("requestId").asText().isEmpty());
        // The refusal comes before any user row is created for 5101.
        assertFalse(userRepository.findByAccountName("5101").isPresent());
    }

    @Test
    void bodyWithoutRealUriOrCallerIsRefused() {
        // caller() sets no realHttpUri, so the proxy must answer 400 and name the missing field in
        // the response body.
        Map<String, Object> noUri = caller("customer", "5201", "5201", "1");
        HttpClientErrorException e = assertThrows(HttpClientErrorException.class,
                () -> rest.postForObject(url(), noUri, String.class));
        assertEquals(HttpStatus.BAD_REQUEST, e.getStatusCode());
        assertTrue(e.getResponseBodyAsString().contains("realHttpUri"));
        // Here the URI and method are present, but every caller field is missing.
        Map<String, Object> noCaller = new HashMap<>();
        noCaller.put("realHttpUri", "/api/v2/config/systemConfigs");
        noCaller.put("realHttpMethod", "GET");
        e = assertThrows(HttpClientErrorException.class, () -> rest.postForObject(url(), noCaller, String.class));
        assertEquals(HttpStatus.BAD_REQUEST, e.getStatusCode());
        // Neither refusal creates a user.
        assertFalse(userRepository.findByAccountName("5201").isPresent());
    }

    @Test
    void customerAndSubShareOneOrganizationCreatedAtFirstCall() throws Exception {
        // Three caller types under customer 5301: the customer itself, a sub user and an
        // assumed-role user. Each must succeed and join the same organization.
        assertTrue(configs(caller("customer", "5301", "5301", "1")).get("successful").asBoolean());
        assertTrue(configs(caller("sub", "5302", "5301", "1")).get("successful").asBoolean());
        assertTrue(configs(caller("AssumedRoleUser", "5303", "5301", "1")).get("successful").asBoolean());
        UserEntity customer = userRepository.findByAccountName("5301").get();
        assertEquals(customer.getOrganizationId(), userRepository.findByAccountName("5302").get().getOrganizationId());
        assertEquals(customer.getOrganizationId(), userRepository.findByAccountName("5303").get().getOrganizationId());
        // The shared organization is found by the name PUBLIC_ALIYUN_ followed by the customer id.
        assertEquals(customer.getOrganizationId(), organizationRepository.findByName("PUBLIC_ALIYUN_5301").get().getId());
    }

    @Test
    void exportIsOffOnlyForCallerBidOnDisableList() throws Exception {
        // The two callers differ only in callerBid: 26888 is expected to give false and 26842 to
        // give true.
        assertEquals("false", exportEnabled(configs(caller("customer", "5401", "5401", "26888"))));
        assertEquals("true", exportEnabled(configs(caller("customer", "5402", "5402", "26842"))));
    }

    @Test
    void firstLoginRunsMatchingRulesOfOwnOrganizationOnly() throws Exception {
        // The first call creates user 5501 and its organization, so rules can be attached to that
        // organization id.
        configs(caller("customer", "5501", "5501", "1"));
        Long org = userRepository.findByAccountName("5501").get().getOrganizationId();
        OrganizationEntity other = new OrganizationEntity();
        other.setName("other-5501");
        Long otherOrg = organizationRepository.saveAndFlush(other).getId();
        Long matchedRole = role(org, "matched");
        Long unmatchedRole = role(org, "unmatched");
        // Four rules are set up. The first matches 5502 by uid list and the second matches any SUB
        // caller. The third targets only 5599. The fourth belongs to another organization even
        // though its condition would match.
        rule(org, "callerUid", "in", "5502,5503", "BindRole", "{\"roleId\":" + matchedRole + "}");
        rule(org, "callerType", "equals", "SUB", "BindPermission",
                "{\"resourceIdentifier\":\"ODC_CONNECTION:*\",\"action\":\"read\"}");
        rule(org, "callerUid", "equals", "5599", "BindRole", "{\"roleId\":" + unmatchedRole + "}");
        rule(otherOrg, "customerId", "equals", "5501", "BindProjectRole", "{\"projectId\":9,\"projectRole\":\"DBA\"}");

        // Called twice: the rules run only at first login, so the second call must not add a
        // second role or permission.
        configs(caller("sub", "5502", "5501", "1"));
        configs(caller("sub", "5502", "5501", "1"));
        Long user = userRepository.findByAccountName("5502").get().getId();
        // Exactly one role, the matched one. The 5599 rule and the other organization's
        // project-role rule add nothing.
        assertEquals(1, userRoleRepository.findByUserId(user).size());
        assertEquals(matchedRole, userRoleRepository.findByUserId(user).get(0).getRoleId());
        // The test expects the lower-case caller type sub to match the SUB rule, which yields one
        // permission row.
        assertEquals(1, userPermissionRepository.findAll().stream().filter(p -> p.getUserId().equals(user)).count());
        assertFalse(userResourceRoleRepository.findAll().stream().anyMatch(r -> r.getUserId().equals(user)));
    }

    @Test
    void infoShowsStoredSsoIntegrationUrls() throws Exception {
        // Before any SSO integration exists, both URLs are null and password login is off.
        JsonNode info = info();
        assertTrue(info.get("loginUrl").isNull());
        assertTrue(info.get("logoutUrl").isNull());
        assertFalse(info.get("passwordLoginEnabled").asBoolean());
        // The QR code URL is expected on the local server's port.
        assertEquals("http://127.0.0.1:" + StandInForTests.STAND_IN.port() + "/help/qrcode.png",
                info.get("supportGroupQRCodeUrl").asText());
        IntegrationEntity sso = new IntegrationEntity();
        sso.setType("SSO");
        sso.setName("sso-5601");
        sso.setEnabled(true);
        sso.setConfiguration("{\"clientId\":\"c1\",\"authUri\":\"http://127.0.0.1:9/auth\","
                + "\"redirectUrl\":\"http://127.0.0.1:8989/login\",\"logoutUrl\":\"http://127.0.0.1:9/logout\"}");
        // Saved and flushed so the next info() call reads it.
        sso = integrationRepository.saveAndFlush(sso);
        try {
            info = info();
            // loginUrl is authUri plus response_type=code, client_id and redirect_uri query
            // parameters, with the redirect left unencoded. logoutUrl is copied as is.
            assertEquals("http://127.0.0.1:9/auth?response_type=code&client_id=c1"
                    + "&redirect_uri=http://127.0.0.1:8989/login", info.get("loginUrl").asText());
            assertEquals("http://127.0.0.1:9/logout", info.get("logoutUrl").asText());
        } finally {
            // Deleted in finally so later info() calls see no SSO integration.
            integrationRepository.delete(sso);
        }
    }

    /**
     * The payload sits two levels deep: the envelope's data string, then the inner data field.
     */
    private JsonNode info() throws Exception {
        JsonNode answer = call(caller("customer", "5601", "5601", "1"), "/api/v1/pop/info/GetInfo", "POST", null);
        return MAPPER.readTree(answer.get("data").asText()).get("data");
    }

    /**
     * Creates an enabled role in the given organization and returns its id for use in the BindRole
     * arguments.
     */
    private Long role(Long org, String name) {
        RoleEntity role = new RoleEntity();
        role.setName(name);
        role.setOrganizationId(org);
        role.setEnabled(true);
        return roleRepository.saveAndFlush(role).getId();
    }

    /**
     * Stores one enabled PublicAliyunFirstTimeLogin rule with a single condition and a single
     * action. The rule is flushed first so that both children can be linked by its id.
     */
    private void rule(Long org, String expression, String operation, String value, String action,
            String arguments) {
        AutomationRuleEntity rule = new AutomationRuleEntity();
        rule.setEventName("PublicAliyunFirstTimeLogin");
        rule.setOrganizationId(org);
        rule.setEnabled(true);
        Long ruleId = ruleRepository.saveAndFlush(rule).getId();
        AutomationConditionEntity condition = new AutomationConditionEntity();
        condition.setRuleId(ruleId);
        condition.setExpression(expression);
        condition.setOperation(operation);
        condition.setValue(value);
        conditionRepository.saveAndFlush(condition);
        AutomationActionEntity actionEntity = new AutomationActionEntity();
        actionEntity.setRuleId(ruleId);
        actionEntity.setAction(action);
        actionEntity.setArguments(arguments);
        actionRepository.saveAndFlush(actionEntity);
    }

    /**
     * Scans /data/contents of the inner answer for the export key. It returns null if the key is
     * absent, which fails the caller's assertEquals.
     */
    private static String exportEnabled(JsonNode configsAnswer) throws Exception {
        for (JsonNode config : MAPPER.readTree(configsAnswer.get("data").asText()).at("/data/contents")) {
            if ("odc.data.export.enabled".equals(config.get("key").asText())) {
                return config.get("value").asText();
            }
        }
        return null;
    }

    /**
     * The system-config GET serves as the probe call that also triggers first-login handling.
     */
    private JsonNode configs(Map<String, Object> caller) throws Exception {
        return call(caller, "/api/v2/config/systemConfigs", "GET", null);
    }

    /**
     * callerUid also becomes the account name. requestId is r- plus the uid, so tests can check
     * the envelope does not echo it. A HashMap is used because call() adds fields to it.
     */
    private static Map<String, Object> caller(String type, String uid, String customerId, String bid) {
        Map<String, Object> body = new HashMap<>();
        body.put("callerType", type);
        body.put("callerUid", uid);
        body.put("customerId", customerId);
        body.put("callerBid", bid);
        body.put("requestId", "r-" + uid);
        return body;
    }

    /**
     * Mutates the passed map, so reusing a map overwrites the real fields. A null realBody is
     * stored as a null value.
     */
    private JsonNode call(Map<String, Object> body, String uri, String method, String realBody) throws Exception {
        body.put("realHttpUri", uri);
        body.put("realHttpMethod", method);
        body.put("realRequestBody", realBody);
        return MAPPER.readTree(rest.postForObject(url(), body, String.class));
    }

    private static String url() {
        // PORT is inherited from the base class.
        return "http://127.0.0.1:" + PORT + "/api/v2/aliyun/generic/PostOdcHttp";
    }
}
