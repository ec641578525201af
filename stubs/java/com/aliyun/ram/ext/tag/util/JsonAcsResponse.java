// Stand-in for the generated unmarshallers of the SDK models that no registry serves (tag, AAS, OAM).
package com.aliyun.ram.ext.tag.util;

import com.aliyuncs.AcsResponse;
import com.aliyuncs.exceptions.ClientException;
import com.aliyuncs.transform.UnmarshallerContext;
import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.PropertyNamingStrategies;

import lombok.Getter;
import lombok.Setter;

/**
 * A response filled from the JSON body that the server answered (keys in UpperCamelCase).
 */
@Getter
@Setter
public abstract class JsonAcsResponse extends AcsResponse {
    private static final ObjectMapper MAPPER = new ObjectMapper()
            .setPropertyNamingStrategy(PropertyNamingStrategies.UPPER_CAMEL_CASE)
            .disable(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES);
    private String requestId;

    @Override
    public AcsResponse getInstance(UnmarshallerContext context) throws ClientException {
        String body = context.getHttpResponse().getHttpContentString();
        try {
            return MAPPER.readerForUpdating(this).readValue(body);
        } catch (Exception e) {
            throw new ClientException("SDK.UnmarshalFailed", "cannot read " + body, e);
        }
    }
}
