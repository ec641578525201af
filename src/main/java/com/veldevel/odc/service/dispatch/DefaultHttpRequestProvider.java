package com.veldevel.odc.service.dispatch;

import javax.servlet.http.HttpServletRequest;

import org.springframework.web.context.request.RequestAttributes;
import org.springframework.web.context.request.RequestContextHolder;
import org.springframework.web.context.request.ServletRequestAttributes;

/**
 * The HTTP request being served by the current thread; null outside a request.
 */
public class DefaultHttpRequestProvider {

    public HttpServletRequest getRequest() {
        RequestAttributes attributes = RequestContextHolder.getRequestAttributes();
        // Null off request threads and for non-servlet attributes, instead of a failed cast.
        return attributes instanceof ServletRequestAttributes ? ((ServletRequestAttributes) attributes).getRequest()
                : null;
    }

}
