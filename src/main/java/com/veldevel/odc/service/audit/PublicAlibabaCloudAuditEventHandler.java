/*
 * Serves as the audit handler under the publicAliyun profile. handle discards every event and
 * filterAuditEventMeta returns the metadata list unchanged, so audit events are neither sent
 * anywhere nor filtered.
 */
package com.veldevel.odc.service.audit;

import com.veldevel.odc.core.authority.util.SkipAuthorize;
import com.veldevel.odc.metadb.audit.AuditEventEntity;
import com.veldevel.odc.service.audit.model.AuditEventMeta;

import java.util.List;

import javax.servlet.http.HttpServletRequest;

import org.springframework.context.annotation.Profile;
import org.springframework.stereotype.Service;

@Service
@Profile("publicAliyun")
@SkipAuthorize("odc internal usage")
public class PublicAlibabaCloudAuditEventHandler implements AuditEventHandler {

    @Override
    public void handle(List<AuditEventEntity> events, HttpServletRequest servletRequest) {
        // does not to handle
    }

    @Override
    public List<AuditEventMeta> filterAuditEventMeta(List<AuditEventMeta> actualEventMetas) {
        // does not to filter
        return actualEventMetas;
    }
}
