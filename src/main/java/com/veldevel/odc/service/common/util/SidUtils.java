package com.veldevel.odc.service.common.util;

import com.veldevel.odc.core.shared.PreConditions;

/**
 * A sid names a console session: the session id, optionally followed by ':' and more.
 */
public class SidUtils {

    public static String getSessionId(String sid) {
        PreConditions.notBlank(sid, "sid");
        int index = sid.indexOf(':');
        return index < 0 ? sid : sid.substring(0, index);
    }
}
