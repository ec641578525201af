package com.veldevel.odc.service.info;

import javax.servlet.http.HttpServletRequest;

/**
 * What the active profile says about login and help in the server's info.
 */
public interface InfoAdapter {

    /**
     * Both URLs are built with the request being served; the other two values do not depend on it.
     */
    String getLoginUrl(HttpServletRequest request);

    String getLogoutUrl(HttpServletRequest request);

    String getSupportGroupQRCodeUrl();

    boolean isPasswordLoginEnabled();

}
