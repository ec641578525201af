/*
 * Reads headers, cookie values and the called address from a servlet request.
 */
package com.veldevel.odc.service.common.util;

import java.util.Collections;

import javax.servlet.http.Cookie;
import javax.servlet.http.HttpServletRequest;

import org.springframework.http.HttpHeaders;

public class WebRequestUtils {

    /**
     * Copies every header of the request.
     */
    public static HttpHeaders getHeaders(HttpServletRequest request) {
        HttpHeaders headers = new HttpHeaders();
        // Multi-valued headers keep all their values, in the request's order.
        for (String name : Collections.list(request.getHeaderNames())) {
            headers.addAll(name, Collections.list(request.getHeaders(name)));
        }
        return headers;
    }

    public static String getCookieValue(HttpServletRequest request, String name) {
        Cookie[] cookies = request.getCookies();
        // The servlet API gives null rather than an empty array when the request has no cookies.
        if (cookies == null) {
            return null;
        }
        for (Cookie cookie : cookies) {
            // The first cookie with the name wins; a missing cookie gives null.
            if (name.equals(cookie.getName())) {
                return cookie.getValue();
            }
        }
        return null;
    }

    /**
     * The address the client called, scheme, host and port, as the request URL gives it.
     */
    public static String getRequestAddress(HttpServletRequest request) {
        return request.getScheme() + "://" + request.getServerName() + ":" + request.getServerPort();
    }
}
