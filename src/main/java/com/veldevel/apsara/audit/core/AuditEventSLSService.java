package com.veldevel.apsara.audit.core;

import com.aliyun.openservices.log.Client;
import com.aliyun.openservices.log.common.LogItem;
import com.aliyun.openservices.log.exception.LogException;
import com.aliyun.openservices.log.http.client.ClientConfiguration;
import com.veldevel.odc.core.authority.util.SkipAuthorize;
import com.veldevel.odc.core.shared.PreConditions;

import java.net.URI;
import java.util.List;

import javax.annotation.PostConstruct;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.context.annotation.Profile;
import org.springframework.stereotype.Service;

/**
 * Puts audit log items to the private cloud's log service (SLS). The log client takes a domain name
 * only, so the service's domain is reached through the HTTP proxy of the settings when one is set.
 */
@Service
@Profile("privateAliyun")
@SkipAuthorize("odc internal usage")
public class AuditEventSLSService {
    private static final Logger log = LoggerFactory.getLogger(AuditEventSLSService.class);
    @Value("${apsara.audit.sls.endpoint}")
    private String endpoint;
    @Value("${apsara.audit.sls.proxy:}")
    private String proxy;
    @Value("${apsara.audit.sls.project}")
    private String project;
    @Value("${apsara.audit.sls.logstore}")
    private String logstore;
    @Value("${apsara.audit.sls.access-key-id}")
    private String accessKeyId;
    @Value("${apsara.audit.sls.access-key-secret}")
    private String accessKeySecret;
    private Client client;

    @PostConstruct
    public void init() {
        ClientConfiguration configuration = new ClientConfiguration();
        // An empty proxy setting, which is the placeholder's default, leaves the client without a
        // proxy.
        if (!proxy.isEmpty()) {
            URI uri = URI.create(proxy);
            configuration.setProxyHost(uri.getHost());
            // java.net.URI gives -1 for a proxy URL that names no port. The scheme's default port
            // is not filled in.
            configuration.setProxyPort(uri.getPort());
        }
        client = new Client(endpoint, accessKeyId, accessKeySecret, configuration);
    }

    /**
     * Each item also carries the URL of the audited request and the domain it belongs to.
     */
    public void sendSLSLog(List<LogItem> items, String requestUrl, String domain) throws LogException {
        PreConditions.notEmpty(items, "items", "no log items to send");
        for (LogItem item : items) {
            // The caller's items are changed in place. Sending the same items again pushes these
            // two fields a second time.
            item.PushBack("requestUrl", requestUrl);
            item.PushBack("domain", domain);
        }
        // "odc_audit" is the topic of the batch, and the empty string is its source.
        client.PutLogs(project, logstore, "odc_audit", items, "");
        log.debug("Audit logs sent to log service, project={}, logstore={}, count={}", project, logstore,
                items.size());
    }
}
