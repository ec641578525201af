package com.veldevel.odc.service.common.util;

import com.veldevel.odc.core.shared.PreConditions;

/**
 * A sid names a console session: an optional "sid:" prefix, the session id, optionally followed by
 * ':' and more, e.g. "sid:1000-1:d:db1" names session 1000-1.
 */
public class SidUtils {
    private static final String SID_PREFIX = "sid:";

    public static String getSessionId(String sid) {
        PreConditions.notBlank(sid, "sid");
        // Only one leading "sid:" is removed; an id given without the prefix works too.
        String rest = sid.startsWith(SID_PREFIX) ? sid.substring(SID_PREFIX.length()) : sid;
        int index = rest.indexOf(':');
        // Without ':' the rest is the whole session id.
        return index < 0 ? rest : rest.substring(0, index);
    }
}
