package com.veldevel.odc.server.web.trace;

import java.io.IOException;
import java.nio.charset.StandardCharsets;

import javax.servlet.FilterChain;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.springframework.web.filter.OncePerRequestFilter;
import org.springframework.web.util.ContentCachingRequestWrapper;

/**
 * Keeps a copy of the request body as the endpoint reads it (the part it leaves unread is read
 * afterwards) and logs at most MAX_LOGGED_BYTES of it under the logger of the concrete filter.
 */
public class RequestBodyCopyFilter extends OncePerRequestFilter {

    private static final int MAX_LOGGED_BYTES = 4096;

    @Override
    protected void doFilterInternal(HttpServletRequest request, HttpServletResponse response, FilterChain chain)
            throws ServletException, IOException {
        // The cache limit equals the logged maximum, so at most 4096 bytes are kept however large
        // the body is.
        ContentCachingRequestWrapper wrapper = new ContentCachingRequestWrapper(request, MAX_LOGGED_BYTES);
        try {
            chain.doFilter(wrapper, response);
        } finally {
            byte[] body = wrapper.getContentAsByteArray();
            // An empty cache means the endpoint never read the stream, so the rest is read here,
            // capped at 4096 bytes.
            if (body.length == 0) {
                try {
                    body = wrapper.getInputStream().readNBytes(MAX_LOGGED_BYTES);
                } catch (IllegalStateException e) {
                    // the endpoint read an empty body through its reader
                }
            }
            // Decoded as UTF-8 whatever the request charset; a cut at 4096 bytes can split a
            // multi-byte character.
            if (body.length > 0) {
                logger.info("request body, method=" + request.getMethod() + ", uri=" + request.getRequestURI()
                        + ", body=" + new String(body, StandardCharsets.UTF_8));
            }
        }
    }

}
