/*
 * Hook that the audit recorder calls twice per request: first to narrow the matching event metas,
 * then with the saved events.
 */
package com.veldevel.odc.service.audit;

import com.veldevel.odc.metadb.audit.AuditEventEntity;
import com.veldevel.odc.service.audit.model.AuditEventMeta;

import java.util.List;

import javax.servlet.http.HttpServletRequest;

/**
 * Receives the audit events recorded for a request.
 */
public interface AuditEventHandler {

    void handle(List<AuditEventEntity> events, HttpServletRequest servletRequest);

    /**
     * An empty result makes the recorder skip both saving and handle.
     */
    List<AuditEventMeta> filterAuditEventMeta(List<AuditEventMeta> actualEventMetas);
}
