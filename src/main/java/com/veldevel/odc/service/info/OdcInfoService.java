/*
 * Gathers the server info from whichever `InfoAdapter` bean is injected, and reports the server
 * clock. `info()` passes the current HTTP request to the two URL methods; the QR code and
 * password-login calls take no request. Each call builds a fresh `OdcInfo`.
 */
package com.veldevel.odc.service.info;

import com.veldevel.odc.core.authority.util.SkipAuthorize;
import com.veldevel.odc.service.dispatch.DefaultHttpRequestProvider;

import java.time.OffsetDateTime;

import javax.servlet.http.HttpServletRequest;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
@SkipAuthorize("odc internal usage")
public class OdcInfoService {

    @Autowired
    private InfoAdapter infoAdapter;

    @Autowired
    private DefaultHttpRequestProvider httpRequestProvider;

    /**
     * The info of the active profile's adapter for the request being served.
     */
    public OdcInfo info() {
        // The request being served, from which the adapter may derive login and logout URLs.
        HttpServletRequest request = httpRequestProvider.getRequest();
        OdcInfo info = new OdcInfo();
        info.setLoginUrl(infoAdapter.getLoginUrl(request));
        info.setLogoutUrl(infoAdapter.getLogoutUrl(request));
        info.setSupportGroupQRCodeUrl(infoAdapter.getSupportGroupQRCodeUrl());
        info.setPasswordLoginEnabled(infoAdapter.isPasswordLoginEnabled());
        return info;
    }

    /**
     * Current time carrying the server's zone offset.
     */
    public OffsetDateTime time() {
        return OffsetDateTime.now();
    }

}
