package com.veldevel.odc.service.audit;

import com.veldevel.odc.common.json.JsonUtils;
import com.veldevel.odc.core.shared.exception.AccessDeniedException;
import com.veldevel.odc.metadb.audit.AuditEventEntity;
import com.veldevel.odc.metadb.audit.AuditEventRepository;
import com.veldevel.odc.service.audit.model.AuditEventMeta;
import com.veldevel.odc.service.iam.auth.AuthenticationFacade;
import com.veldevel.odc.service.iam.model.User;

import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.stream.Collectors;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;
import org.springframework.util.AntPathMatcher;
import org.springframework.web.servlet.HandlerInterceptor;
import org.springframework.web.servlet.config.annotation.InterceptorRegistry;
import org.springframework.web.servlet.config.annotation.WebMvcConfigurer;

/**
 * Records each API call that an audit meta maps as audit events of the logged-in user, saves them
 * and hands them, in the request, to the active {@link AuditEventHandler}.
 */
@Component
public class AuditEventRecorder implements HandlerInterceptor, WebMvcConfigurer {
    /**
     * The key is prefixed with the class name to keep it apart from other request attributes.
     */
    private static final String START_TIME = AuditEventRecorder.class.getName() + ".startTime";
    private static final AntPathMatcher MATCHER = new AntPathMatcher();
    /**
     * Each meta pairs a type and an action with an HTTP method and an Ant path pattern. A call
     * matching two metas yields two events.
     */
    private static final List<AuditEventMeta> METAS = Arrays.asList(
            new AuditEventMeta("MEMBER_MANAGEMENT", "QUERY_CURRENT_USER", "GET", "/api/v2/iam/users/me"),
            new AuditEventMeta("SYSTEM_CONFIG", "QUERY_SYSTEM_CONFIG", "GET", "/api/v2/config/systemConfigs"));

    @Autowired
    private AuditEventRepository auditEventRepository;
    @Autowired
    private AuditEventHandler auditEventHandler;
    @Autowired
    private AuthenticationFacade authenticationFacade;

    @Override
    public void addInterceptors(InterceptorRegistry registry) {
        registry.addInterceptor(this).addPathPatterns("/api/**");
    }

    @Override
    public boolean preHandle(HttpServletRequest request, HttpServletResponse response, Object handler) {
        // Returning true never blocks the call. The timestamp is read back in afterCompletion as
        // each event's start time.
        request.setAttribute(START_TIME, new Date());
        return true;
    }

    @Override
    public void afterCompletion(HttpServletRequest request, HttpServletResponse response, Object handler,
            Exception ex) {
        User user;
        try {
            // When currentUser throws AccessDeniedException, the call is skipped without an event.
            user = authenticationFacade.currentUser();
        } catch (AccessDeniedException e) {
            return;
        }
        // Strips the context path so that patterns see application paths. With context /odc,
        // /odc/api/v2/iam/users/me becomes /api/v2/iam/users/me.
        String path = request.getRequestURI().substring(request.getContextPath().length());
        // The method comparison ignores case. GET /api/v2/iam/users/me matches only the first
        // meta, and POST on the same path matches none.
        List<AuditEventMeta> metas = auditEventHandler.filterAuditEventMeta(METAS.stream()
                .filter(m -> m.getHttpMethod().equalsIgnoreCase(request.getMethod())
                        && MATCHER.match(m.getPathPattern(), path))
                .collect(Collectors.toList()));
        if (metas.isEmpty()) {
            return;
        }
        String forwardedFor = request.getHeader("X-Forwarded-For");
        List<AuditEventEntity> events = metas.stream().map(meta -> {
            AuditEventEntity event = new AuditEventEntity();
            event.setStartTime((Date) request.getAttribute(START_TIME));
            event.setType(meta.getType());
            event.setAction(meta.getAction());
            event.setUserId(user.getId());
            event.setUsername(user.getAccountName());
            event.setOrganizationId(user.getOrganizationId());
            // The detail holds the path followed by the query and form parameters as JSON. The
            // request body is not included.
            event.setDetail(path + " " + JsonUtils.toJson(request.getParameterMap()));
            // Takes the first entry of X-Forwarded-For, split on commas and not trimmed. Without
            // the header it falls back to the socket's remote address.
            event.setClientIpAddress(forwardedFor == null ? request.getRemoteAddr() : forwardedFor.split(",")[0]);
            // When an exception handler resolved the exception, ex is null, so the status decides.
            // A 404 or 500 answered by GlobalExceptionHandler still records FAILED.
            event.setResult(ex == null && response.getStatus() < 400 ? "SUCCESS" : "FAILED");
            return event;
        }).collect(Collectors.toList());
        // saveAll runs before handle, so the handler gets the persisted entities. If saving
        // throws, the exception leaves afterCompletion and the handler is not called.
        auditEventHandler.handle(auditEventRepository.saveAll(events), request);
    }
}
