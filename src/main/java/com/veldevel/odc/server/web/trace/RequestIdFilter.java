package com.veldevel.odc.server.web.trace;

import com.veldevel.odc.common.trace.TraceContextHolder;
import com.veldevel.odc.common.util.StringUtils;

import java.io.IOException;

import javax.servlet.FilterChain;
import javax.servlet.ServletException;
import javax.servlet.annotation.WebFilter;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.springframework.context.annotation.Profile;
import org.springframework.web.filter.OncePerRequestFilter;

/**
 * Gives every API call a request id and a trace id in the trace context, from which the response
 * envelopes take them; the context is cleared when the call ends. The privateAliyun profile has its
 * own subclass.
 */
@Profile("!privateAliyun")
@WebFilter(urlPatterns = "/api/*")
public class RequestIdFilter extends OncePerRequestFilter {

    @Override
    protected void doFilterInternal(HttpServletRequest request, HttpServletResponse response, FilterChain chain)
            throws ServletException, IOException {
        // Both ids are fresh UUIDs for each call; no incoming header is reused.
        TraceContextHolder.setRequestId(StringUtils.uuid());
        TraceContextHolder.setTraceId(StringUtils.uuid());
        try {
            chain.doFilter(request, response);
        } finally {
            // Cleared in finally so a pooled thread never carries these ids into the next request,
            // even when the chain throws.
            TraceContextHolder.clear();
        }
    }

}
