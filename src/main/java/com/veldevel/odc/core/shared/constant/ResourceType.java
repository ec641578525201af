/*
 * Resource kinds named in NotFound errors; code() is the constant name, so ODC_FILE appears
 * verbatim.
 */
package com.veldevel.odc.core.shared.constant;

public enum ResourceType {
    ODC_CONNECTION,
    ODC_PRIVATE_CONNECTION,
    ODC_RESOURCE_GROUP,
    ODC_SYSTEM_CONFIG,
    ODC_AUDIT_EVENT,
    ODC_FLOW_CONFIG,
    ODC_ROLE,
    ODC_USER,
    ODC_ORGANIZATION,
    ODC_FILE,
    ODC_SESSION,
    ODC_ASYNC_SQL_RESULT;

    public String code() {
        return name();
    }
}
