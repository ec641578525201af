/*
 * Keeps console sessions in memory by id. create opens one for a stored connection and stamps it
 * with the current user. nullSafeGet is the lookup used by uploadFile and ConnectConsoleService,
 * and it hides sessions of other users. uploadFile writes a stream into a session's upload folder
 * under a random name.
 */
package com.veldevel.odc.service.session;

import com.veldevel.odc.common.util.StringUtils;
import com.veldevel.odc.core.authority.util.SkipAuthorize;
import com.veldevel.odc.core.session.ConnectionSession;
import com.veldevel.odc.core.shared.constant.ResourceType;
import com.veldevel.odc.core.shared.exception.NotFoundException;
import com.veldevel.odc.service.connection.ConnectionService;
import com.veldevel.odc.service.iam.auth.AuthenticationFacade;
import com.veldevel.odc.service.session.factory.DefaultConnectSessionFactory;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.Map;
import java.util.Objects;
import java.util.concurrent.ConcurrentHashMap;

import org.apache.commons.io.FileUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

/**
 * Console sessions of stored connections, each one visible to the user who created it only.
 */
@Service
@SkipAuthorize("odc internal usage")
public class ConnectSessionService {
    private static final Logger log = LoggerFactory.getLogger(ConnectSessionService.class);

    /**
     * A concurrent map, as sessions are created and looked up from different requests at the same
     * time.
     */
    private final Map<String, ConnectionSession> sessions = new ConcurrentHashMap<>();
    @Autowired
    private ConnectionService connectionService;
    @Autowired
    private AuthenticationFacade authenticationFacade;

    public ConnectionSession create(Long connectionId) {
        ConnectionSession session =
                new DefaultConnectSessionFactory(connectionService.getForConnect(connectionId)).generateSession();
        // The owner is set before the session is put in the map, so a lookup does not find it
        // without one.
        session.setUserId(authenticationFacade.currentUserId());
        sessions.put(session.getId(), session);
        log.info("Session created, sessionId={}, connectionId={}", session.getId(), connectionId);
        return session;
    }

    public ConnectionSession nullSafeGet(String sessionId) {
        ConnectionSession session = sessionId == null ? null : sessions.get(sessionId);
        // An unknown id, a null id and another user's session all give the same NotFoundException,
        // so other users cannot tell the session exists.
        if (session == null || !Objects.equals(session.getUserId(), authenticationFacade.currentUserId())) {
            throw new NotFoundException(ResourceType.ODC_SESSION, "sessionId", sessionId);
        }
        return session;
    }

    /**
     * Stores the stream as a file of the session's upload folder; answers the file's name.
     */
    public String uploadFile(String sessionId, InputStream inputStream) throws IOException {
        ConnectionSession session = nullSafeGet(sessionId);
        // A random name keeps uploads to one session from overwriting each other; callers need the
        // returned name to find the file.
        String fileName = StringUtils.uuid();
        // The caller's stream is closed here whether the copy succeeds or fails.
        try (InputStream input = inputStream) {
            FileUtils.copyInputStreamToFile(input, new File(session.getUploadDir(), fileName));
        }
        return fileName;
    }
}
