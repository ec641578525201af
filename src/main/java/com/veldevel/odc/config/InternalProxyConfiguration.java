package com.veldevel.odc.config;

import java.time.Duration;

import org.springframework.boot.web.client.RestTemplateBuilder;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;
import org.springframework.http.HttpHeaders;
import org.springframework.http.client.ClientHttpResponse;
import org.springframework.http.client.HttpComponentsClientHttpRequestFactory;
import org.springframework.web.client.DefaultResponseErrorHandler;
import org.springframework.web.client.RestTemplate;

/**
 * The HTTP clients of the server: the one with which the generic controller forwards a gateway call
 * to this server's own API, and the one that calls OCP.
 */
@Configuration
public class InternalProxyConfiguration {

    /**
     * Error statuses are answers too: their bodies are handed back instead of being thrown.
     */
    @Bean
    public RestTemplate internalProxyRestTemplate() {
        // Apache HttpClient, since the JDK client cannot send PATCH
        RestTemplate restTemplate = new RestTemplate(new HttpComponentsClientHttpRequestFactory());
        restTemplate.setErrorHandler(new DefaultResponseErrorHandler() {
            @Override
            public boolean hasError(ClientHttpResponse response) {
                // Without this override, RestTemplate throws on 4xx and 5xx statuses instead of
                // returning the response.
                return false;
            }
        });
        // The controller wraps the body into its own answer and copies the headers, so the length
        // and transfer headers of the forwarded body must go (the client's headers are mutable).
        restTemplate.getInterceptors().add((request, body, execution) -> {
            ClientHttpResponse response = execution.execute(request, body);
            response.getHeaders().remove(HttpHeaders.CONTENT_LENGTH);
            response.getHeaders().remove(HttpHeaders.TRANSFER_ENCODING);
            return response;
        });
        return restTemplate;
    }

    @Bean
    public RestTemplate ocpRestTemplate(PublicAlibabaCloudProperties properties) {
        // Unlike the internal template, this one keeps the default error handler, so error
        // statuses from OCP throw.
        return new RestTemplateBuilder()
                .setConnectTimeout(Duration.ofSeconds(properties.getConnectTimeoutSeconds()))
                .setReadTimeout(Duration.ofSeconds(properties.getReadTimeoutSeconds())).build();
    }
}
