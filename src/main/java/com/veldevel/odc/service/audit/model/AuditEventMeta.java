package com.veldevel.odc.service.audit.model;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

/**
 * Which API call (HTTP method and Ant path pattern) is audited as which event type and action.
 */
@Data
@NoArgsConstructor
@AllArgsConstructor
public class AuditEventMeta {
    /**
     * type and action name the audited event; httpMethod and pathPattern select the call.
     */
    private String type;
    private String action;
    private String httpMethod;
    private String pathPattern;
}
