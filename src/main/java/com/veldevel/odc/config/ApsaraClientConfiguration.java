/*
 * Builds both clients through one helper that reads a configured URL. Its scheme picks HTTP or
 * HTTPS, and a fixed endpoint resolver returns its host and port for every request. The AAS client
 * signs with the OAuth key pair but takes its region from the OAM settings.
 */
package com.veldevel.odc.config;

import com.aliyuncs.DefaultAcsClient;
import com.aliyuncs.IAcsClient;
import com.aliyuncs.http.HttpClientConfig;
import com.aliyuncs.http.ProtocolType;
import com.aliyuncs.profile.DefaultProfile;
import com.veldevel.odc.core.shared.PreConditions;
import com.veldevel.odc.service.iam.model.AasProperties;
import com.veldevel.odc.service.iam.model.OamProperties;

import java.net.URI;

import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;
import org.springframework.context.annotation.Profile;

/**
 * The clients of the private cloud's account service (AAS) and OAM. Each sends every call to the
 * address of its setting, whatever product or region the call names.
 */
@Profile("privateAliyun")
@Configuration
public class ApsaraClientConfiguration {

    @Bean
    public IAcsClient aasClient(AasProperties aasProperties, OamProperties oamProperties) {
        return client(oamProperties.getRegionName(), aasProperties.getOauthKey(), aasProperties.getOauthSecret(),
                aasProperties.getOauthUrl());
    }

    @Bean
    public DefaultAcsClient oamClient(OamProperties oamProperties) {
        return client(oamProperties.getRegionName(), oamProperties.getAccessKeyId(),
                oamProperties.getAccessKeySecret(), oamProperties.getEndpoint());
    }

    private static DefaultAcsClient client(String regionId, String accessKeyId, String accessKeySecret, String url) {
        // A blank URL fails here before any client exists. For a URL with scheme https, host h and
        // port 8443, the authority is h:8443; the path and query are not used.
        URI uri = URI.create(PreConditions.notBlank(url, "endpoint"));
        DefaultProfile profile = DefaultProfile.getProfile(regionId, accessKeyId, accessKeySecret);
        HttpClientConfig config = HttpClientConfig.getDefault();
        // Any scheme other than https, compared case-insensitively and including a missing one,
        // gives plain HTTP.
        config.setProtocolType("https".equalsIgnoreCase(uri.getScheme()) ? ProtocolType.HTTPS : ProtocolType.HTTP);
        profile.setHttpClientConfig(config);
        DefaultAcsClient client = new DefaultAcsClient(profile);
        client.setEndpointResolver(request -> uri.getAuthority());
        return client;
    }
}
