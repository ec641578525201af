/*
 * Forwards batches of audit events to a log service through AuditEventSLSService when the
 * privateAliyun profile is active and apsara.audit.enabled is true. handle checks that flag and
 * that the batch is not empty. sendAuditLogToSLS then turns each event into a key-value LogItem
 * and sends the list with the request URL and the configured user site domain. Send failures are
 * logged and swallowed, so they do not reach the caller. Event metadata passes through unfiltered.
 */
package com.veldevel.odc.service.audit;

import com.aliyun.openservices.log.common.LogItem;
import com.veldevel.apsara.audit.core.AuditEventSLSService;
import com.veldevel.odc.core.authority.util.SkipAuthorize;
import com.veldevel.odc.core.shared.PreConditions;
import com.veldevel.odc.metadb.audit.AuditEventEntity;
import com.veldevel.odc.service.audit.model.AuditEventMeta;
import com.veldevel.odc.service.common.util.SpringContextUtil;
import com.veldevel.odc.service.iam.model.AasProperties;

import java.util.ArrayList;
import java.util.List;

import javax.servlet.http.HttpServletRequest;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.context.annotation.Profile;
import org.springframework.stereotype.Service;

@Service
@Profile("privateAliyun")
@SkipAuthorize("odc internal usage")
public class ApsaraAuditEventHandler implements AuditEventHandler {

    private static final Logger log = LoggerFactory.getLogger(ApsaraAuditEventHandler.class);
    /**
     * Defaults to false, so nothing is sent unless the property is set.
     */
    @Value("${apsara.audit.enabled:false}")
    private Boolean apsaraAuditEnabled;

    @Autowired
    private AasProperties aasProperties;

    @Override
    public void handle(List<AuditEventEntity> events, HttpServletRequest servletRequest) {
        // The size check keeps empty batches away from constructSLSLogItems, whose non-empty
        // precondition would otherwise fail.
        if (apsaraAuditEnabled && events.size() > 0) {
            sendAuditLogToSLS(events, servletRequest.getRequestURL().toString(),
                    aasProperties.getUserSiteDomain());
        }
    }

    @Override
    public List<AuditEventMeta> filterAuditEventMeta(List<AuditEventMeta> actualEventMetas) {
        // does not to filter
        return actualEventMetas;
    }

    /**
     * Being static, it looks the sender bean up from the Spring context instead of using
     * injection. Only the send call is inside the try, so errors while building the items
     * propagate to the caller.
     */
    public static void sendAuditLogToSLS(List<AuditEventEntity> events, String requestUrl, String domain) {
        AuditEventSLSService auditEventSLSService = SpringContextUtil.getBean(AuditEventSLSService.class);
        List<LogItem> items = constructSLSLogItems(events);
        try {
            auditEventSLSService.sendSLSLog(items, requestUrl, domain);
            log.debug("succeed to send audit event to sls");
        } catch (Exception e) {
            // Only the exception message is logged, not the stack trace.
            log.warn("fail to send audit event to sls, cause={}", e.getMessage());
        }

    }

    private static List<LogItem> constructSLSLogItems(List<AuditEventEntity> events) {
        PreConditions.notEmpty(events, "events", "audit event cannot be empty");
        List<LogItem> items = new ArrayList<>();
        events.forEach(e -> {
            LogItem item = new LogItem();
            item.PushBack("startTime", e.getStartTime().toString());
            item.PushBack("eventType", e.getType().toString());
            item.PushBack("eventAction", e.getAction().toString());
            item.PushBack("userName", e.getUsername());
            item.PushBack("detail", e.getDetail());
            item.PushBack("clientIp", e.getClientIpAddress());
            item.PushBack("result", e.getResult().toString());
            item.PushBack("organizationId", e.getOrganizationId().toString());
            // Connection fields are added only for events tied to a connection; other events carry
            // just the general fields.
            if (e.getConnectionId() != null) {
                item.PushBack("connectionId", e.getConnectionId().toString());
                item.PushBack("connectionName", e.getConnectionName());
                item.PushBack("connectionHost", e.getConnectionHost());
                item.PushBack("connectionPort", e.getConnectionPort().toString());
                item.PushBack("connectionClusterName", e.getConnectionClusterName());
                item.PushBack("connectionTenantName", e.getConnectionTenantName());
                item.PushBack("connectionUsername", e.getUsername());
                item.PushBack("connectionDialectType", e.getConnectionDialectType().toString());
            }
            items.add(item);
        });
        return items;
    }

}
