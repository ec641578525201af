/*
 * The code of each error is the constant's own name, so renaming a constant changes what clients
 * receive. Each template's placeholders are filled from the exception's args, e.g. NotFound with
 * {ODC_FILE, fileName, a.sql} gives "ODC_FILE not found by fileName=a.sql".
 */
package com.veldevel.odc.core.shared.constant;

public enum ErrorCodes implements ErrorCode {
    BadArgument("Bad argument: {0}"),
    /**
     * Takes two args; VerifyException passes "value" and its message.
     */
    IllegalArgument("Illegal argument {0}: {1}"),
    NotFound("{0} not found by {1}={2}"),
    AccessDenied("Access denied: {0}"),
    Unauthorized("Unauthorized: {0}"),
    Unsupported("Unsupported: {0}"),
    Unexpected("Unexpected error: {0}"),
    InternalServerError("Internal server error: {0}"),
    ExternalServiceError("External service error: {0}"),
    ExternalAasServiceError("Account service error: {0}"),
    ExternalOAMServiceError("OAM service error: {0}"),
    OscNotEnabled("Online schema change is not enabled on instance {0}"),
    FileSuffixNotAllowed("File suffix not allowed: {0}"),
    PathTraversalDetected("Path traversal detected: {0}");

    private final String template;

    ErrorCodes(String template) {
        this.template = template;
    }

    @Override
    public String code() {
        return name();
    }

    @Override
    public String template() {
        return template;
    }
}
