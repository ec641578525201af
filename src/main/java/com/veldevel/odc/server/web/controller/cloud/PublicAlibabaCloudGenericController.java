/*
 * Relays a wrapped request to this same server over plain HTTP and re-wraps the reply in a
 * GenericResponse. genericHttp takes the real path, method and body from the GenericRequest. It
 * forwards them with the caller's headers plus a JSON summary of the original request, then parses
 * the reply as OdcResult for /api/v1/ paths or as ErrorResponse otherwise. It fills in a missing
 * request id, caps the error message length, copies the upstream headers and always answers with
 * status 200.
 */
package com.veldevel.odc.server.web.controller.cloud;

import com.veldevel.odc.common.json.JsonUtils;
import com.veldevel.odc.config.PublicAlibabaCloudProperties;
import com.veldevel.odc.core.shared.PreConditions;
import com.veldevel.odc.server.web.model.GenericRequest;
import com.veldevel.odc.server.web.model.GenericResponse;
import com.veldevel.odc.service.common.response.ErrorResponse;
import com.veldevel.odc.service.common.response.OdcResult;
import com.veldevel.odc.service.common.util.WebRequestUtils;

import io.swagger.annotations.ApiOperation;

import java.net.URI;
import java.util.Objects;

import javax.servlet.http.HttpServletRequest;
import javax.validation.Valid;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.http.HttpEntity;
import org.springframework.http.HttpHeaders;
import org.springframework.http.HttpMethod;
import org.springframework.http.HttpStatus;
import org.springframework.http.ResponseEntity;
import org.springframework.util.MultiValueMap;
import org.springframework.validation.annotation.Validated;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.RestController;
import org.springframework.web.client.RestTemplate;

@Validated
@RestController
@RequestMapping("/api/v2/aliyun/generic")
public class PublicAlibabaCloudGenericController {

    private static final Logger log = LoggerFactory.getLogger(PublicAlibabaCloudGenericController.class);
    public static final String INTERNAL_BASE_REQUEST_JSON_HEADER = "INTERNAL-ODC-BASE-REQUEST-JSON";

    /**
     * Port of the loopback target. With no server.port set, calls go to localhost:8989.
     */
    @Value("${server.port:8989}")
    private String port;
    private final String host = "localhost";
    private final String protocal = "http";
    /**
     * 32 * 1024 = 32768 is the longest error message kept in any response.
     */
    private static final int ERROR_MESSAGE_MAX_LENGTH = 32 * 1024;

    @Autowired
    private RestTemplate internalProxyRestTemplate;

    @Autowired
    private HttpServletRequest httpRequest;


    @Autowired
    private PublicAlibabaCloudProperties publicCloudConfig;


    @ApiOperation("GenericHttp")
    @RequestMapping(value = {
            "/GetOdcHttp",
            "/PostOdcHttp",
            "/PutOdcHttp",
            "/PatchOdcHttp",
            "/DeleteOdcHttp",
            "/AuthorizedGetOdcHttp",
            "/AuthorizedPostOdcHttp",
            "/AuthorizedPutOdcHttp",
            "/AuthorizedPatchOdcHttp",
            "/AuthorizedDeleteOdcHttp",
            "/DescribeGetOdcHttp",
            "/DescribePostOdcHttp",
            "/DescribePutOdcHttp",
            "/DescribePatchOdcHttp",
            "/DescribeDeleteOdcHttp"}, method = {
                    RequestMethod.GET, RequestMethod.POST, RequestMethod.PUT, RequestMethod.PATCH,
                    RequestMethod.DELETE})
    public ResponseEntity<GenericResponse> genericHttp(@RequestBody @Valid GenericRequest aliyunRequest) {
        String realHttpUri = aliyunRequest.getRealHttpUri();
        PreConditions.notBlank(realHttpUri, "realHttpUri");

        // Adds a leading slash so that URI parsing and the /api/v1/ check see a full path. For
        // example, api/v1/info?a=1 becomes /api/v1/info?a=1.
        if (!StringUtils.startsWith(realHttpUri, "/")) {
            realHttpUri = "/" + realHttpUri;
        }
        HttpMethod httpMethod = aliyunRequest.getRealHttpMethod();
        String requestBody = aliyunRequest.getRealRequestBody();
        HttpHeaders headers = WebRequestUtils.getHeaders(httpRequest);
        // 附带原始请求的基础信息
        headers.add(INTERNAL_BASE_REQUEST_JSON_HEADER, JsonUtils.toJson(aliyunRequest.toBaseRequest()));
        HttpEntity<String> requestEntity = new HttpEntity<>(requestBody, headers);
        URI requestUri = URI.create(realHttpUri);
        String realUri = protocal + "://" + host + ":" + port + requestUri.getRawPath()
                + (requestUri.getRawQuery() == null ? "" : ("?" + requestUri.getRawQuery()));
        ResponseEntity<String> responseEntity = internalProxyRestTemplate.exchange(URI.create(realUri), httpMethod,
                requestEntity, String.class);

        String responseBody = responseEntity.getBody();
        GenericResponse aliyunResponse = new GenericResponse(responseBody);
        // The version check uses the normalised path. The parsed body's fields are copied onto the
        // response, which already wraps the raw body.
        if (isV1(realHttpUri)) {
            aliyunResponse.valueFrom(v1(responseBody));
        } else {
            aliyunResponse.valueFrom(v2(responseBody));
        }

        // A request id parsed from the upstream body is kept. Only an empty one is replaced by the
        // caller's id.
        if (StringUtils.isEmpty(aliyunResponse.getRequestId())) {
            aliyunResponse.setRequestId(aliyunRequest.getRequestId());
        }
        // 所有响应统一控制错误信息长度
        aliyunResponse.truncateErrorMessage(ERROR_MESSAGE_MAX_LENGTH);
        HttpHeaders httpHeaders = new HttpHeaders();
        httpHeaders.addAll(responseEntity.getHeaders());
        // The Connection header from the internal call is not passed back, and FilterWhiteList is
        // always set to true.
        httpHeaders.remove("Connection");
        httpHeaders.set("FilterWhiteList", "true");
        return ResponseEntity.status(HttpStatus.OK).headers(httpHeaders)
                .body(checkOssObjectHeader(httpHeaders, aliyunResponse));
    }

    /**
     * When the upstream reply carries an OssObject header, the error code is set to OssObject and
     * the header's first value becomes the data. Otherwise the response passes through untouched.
     */
    private GenericResponse checkOssObjectHeader(HttpHeaders headers, GenericResponse aliyunResponse) {
        PreConditions.notNull(aliyunResponse, "Response");
        if (Objects.nonNull(headers.get("OssObject"))) {
            aliyunResponse.setErrorCode("OssObject");
            aliyunResponse.setData(headers.get("OssObject").get(0));
        }
        return aliyunResponse;
    }

    private boolean isV1(String uri) {
        return StringUtils.startsWith(uri, "/api/v1/");
    }

    private OdcResult v1(String responseBody) {
        return JsonUtils.fromJson(responseBody, OdcResult.class);
    }

    private ErrorResponse v2(String responseBody) {
        return JsonUtils.fromJson(responseBody, ErrorResponse.class);
    }

}
