/*
 * Kills database sessions and queries on the public cloud through the OCP session-management
 * client, addressing each request by the cluster and tenant names read from a connection session.
 * killSessionOrQuery and killCurrentQuery issue single requests. killAllSessions lists the
 * matching sessions, kills them in parallel chunks of 1024 on a throwaway thread pool under a time
 * limit, then lists them again and fails if any match is left. doKillSessionOrQuery builds the
 * per-id outcomes and turns ids missing from the client's answer into failures.
 */
package com.veldevel.odc.service.session;

import com.google.common.collect.Lists;
import com.google.common.collect.Sets;
import com.google.common.util.concurrent.ThreadFactoryBuilder;
import com.veldevel.odc.common.util.StringUtils;
import com.veldevel.odc.core.authority.util.SkipAuthorize;
import com.veldevel.odc.core.session.ConnectionSession;
import com.veldevel.odc.core.session.ConnectionSessionUtil;
import com.veldevel.odc.core.shared.Verify;
import com.veldevel.odc.core.shared.model.OdcDBSession;
import com.veldevel.odc.integration.ocp.SessionManageOcpClient;
import com.veldevel.odc.integration.ocp.SessionManageOcpClient.CloudKillSessionResponse;
import com.veldevel.odc.service.connection.ConnectionService;
import com.veldevel.odc.service.connection.model.ConnectionConfig;
import com.veldevel.odc.service.db.browser.DBStatsAccessors;
import com.veldevel.odc.service.db.session.DBSessionService;
import com.veldevel.odc.service.db.session.KillSessionOrQueryReq;
import com.veldevel.odc.service.db.session.KillSessionResult;
import com.veldevel.odc.service.session.factory.DefaultConnectSessionFactory;

import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.CompletionException;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Executor;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;
import java.util.function.Predicate;
import java.util.function.Supplier;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import org.apache.commons.collections4.CollectionUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.annotation.Primary;
import org.springframework.context.annotation.Profile;
import org.springframework.stereotype.Service;

@Service
@Profile("publicAliyun")
@Primary
@SkipAuthorize("odc internal usage")
public class PublicAlibabaCloudSessionManagerService implements DBSessionManageFacade {

    private final static Logger log = LoggerFactory.getLogger(PublicAlibabaCloudSessionManagerService.class);
    @Autowired
    private SessionManageOcpClient sessionManageOCPClient;
    @Autowired
    private ConnectSessionService sessionService;
    @Autowired
    private ConnectionService connectionService;
    @Autowired
    private DBSessionService dbSessionService;

    @Override
    public List<KillSessionResult> killSessionOrQuery(KillSessionOrQueryReq request) {
        ConnectionConfig connectionConfig = connectionService.getForConnect(Long.valueOf(request.getDatasourceId()));
        // A short-lived session is built from the datasource's connection settings only to read
        // its cluster and tenant names; the finally block expires it whether the kill succeeds or
        // throws.
        DefaultConnectSessionFactory factory = new DefaultConnectSessionFactory(connectionConfig);
        ConnectionSession connectionSession = null;
        try {
            connectionSession = factory.generateSession();
            String clusterName = ConnectionSessionUtil.getClusterName(connectionSession);
            String tenantName = ConnectionSessionUtil.getTenantName(connectionSession);
            return doKillSessionOrQuery(request, clusterName, tenantName);
        } catch (Exception e) {
            log.info("kill session faild,datasourceId#{}", request.getDatasourceId(), e);
            throw e;
        } finally {
            if (connectionSession != null) {
                connectionSession.expire();
            }
        }
    }

    @Override
    public boolean killCurrentQuery(ConnectionSession session) {
        String connectionId = ConnectionSessionUtil.getConsoleConnectionId(session);
        // Verify.notNull fails fast when the session has no console connection id; a non-numeric
        // id makes Long.valueOf throw NumberFormatException.
        Verify.notNull(connectionId, "ConnectionId");
        String clusterName = ConnectionSessionUtil.getClusterName(session);
        String tenantName = ConnectionSessionUtil.getTenantName(session);
        List<CloudKillSessionResponse> responses = sessionManageOCPClient.killSessionInternal(clusterName, tenantName,
                Collections.singletonList(Long.valueOf(connectionId)), "query");
        // Only the first response is checked because exactly one id was sent; a null or empty
        // reply counts as failure.
        return CollectionUtils.isNotEmpty(responses) && responses.get(0).isSuccess();
    }

    @Override
    public void killAllSessions(ConnectionSession connectionSession, Predicate<OdcDBSession> filter,
            Integer lockTableTimeOutSeconds) {
        log.info("Query sessions to killed");
        List<Long> list = getSessionList(connectionSession, filter);
        // An empty match list returns at once, without building a thread pool.
        if (CollectionUtils.isEmpty(list)) {
            return;
        }
        log.info("Begin kill all session");
        // At least 16 threads are used, more on machines with more cores; core and maximum sizes
        // are equal, so the pool never grows past that.
        int maxCpuCore = Math.max(16, Runtime.getRuntime().availableProcessors());
        // The queue gets one slot per 1024 sessions plus one, capped at 1024. For example, 5000
        // sessions give 5000 / 1024 + 1 = 5 slots for the 5 chunks that parallelKillSession makes,
        // so the threads and queue together accept every chunk.
        int queueSize = Math.min(list.size() / 1024 + 1, 1024);
        ExecutorService executor =
                new ThreadPoolExecutor(maxCpuCore, maxCpuCore,
                        120L, TimeUnit.SECONDS,
                        new ArrayBlockingQueue<>(queueSize),
                        new ThreadFactoryBuilder().setNameFormat("kill-session-%d").build());
        try {
            // The wait is bounded by lockTableTimeOutSeconds. A timeout or a failed chunk surfaces
            // as IllegalStateException, and the finally block still shuts the pool down.
            waitingForResult(() -> parallelKillSession(list, connectionSession, executor), lockTableTimeOutSeconds);
        } finally {
            try {
                // shutdownNow interrupts chunk kills still running after the wait and releases the
                // threads; any exception it throws is ignored.
                executor.shutdownNow();
            } catch (Exception e) {
                // eat Exception
            }
        }
        log.info("Check kill session result");
        // Success is judged only by listing sessions again, because the per-id results of the
        // parallel kills are never read; any remaining match raises IllegalStateException.
        List<Long> checkedList = getSessionList(connectionSession, filter);
        if (CollectionUtils.isNotEmpty(checkedList)) {
            throw new IllegalStateException("kill session failed, has session reserved");
        }
    }

    /**
     * Lists every session visible through the connection, keeps those that pass filter (all of
     * them when filter is null) and returns their session ids.
     */
    private List<Long> getSessionList(ConnectionSession connectionSession, Predicate<OdcDBSession> filter) {
        return DBStatsAccessors.create(connectionSession).listAllSessions().stream().map(OdcDBSession::from)
                .filter(filter == null ? (a -> true) : filter).map(OdcDBSession::getSessionId)
                .collect(Collectors.toList());
    }

    private List<KillSessionResult> doKillSessionOrQuery(KillSessionOrQueryReq request, String clusterName,
            String tenantName) {
        // A fresh UUID goes with the request and is embedded in failure messages, so a failed kill
        // can be traced.
        String requestId = StringUtils.uuid();
        List<CloudKillSessionResponse> cloudKillSessionResponses = sessionManageOCPClient.killSessionInternal(
                clusterName, tenantName, request.getSessionIds(), request.getKillType(), requestId);
        Set<Long> requestSessionIds = new HashSet<>(request.getSessionIds());
        Set<Long> responseSessionIds = cloudKillSessionResponses.stream()
                .map(CloudKillSessionResponse::getSessionId).collect(Collectors.toSet());
        // Ids that were sent but are absent from the reply become failures. For request ids 1, 2
        // and 3 with replies for 1 and 3, id 2 gets a result with success false and the trace
        // message. Duplicate request ids collapse into one.
        Sets.SetView<Long> errorSessionIds = Sets.difference(requestSessionIds, responseSessionIds);
        List<KillSessionResult> unknownResult = errorSessionIds.stream()
                .map(id -> new KillSessionResult(id, false,
                        "kill " + request.getKillType() + " failed, trace Id is:" + requestId))
                .collect(Collectors.toList());
        if (CollectionUtils.isNotEmpty(unknownResult)) {
            log.warn("kill session with unknown error,requestId={}, sessionIds={}", requestId, errorSessionIds);
        }
        List<KillSessionResult> normalResult = cloudKillSessionResponses.stream()
                .map(CloudKillSessionResponse::toKillSessionResponse)
                .collect(Collectors.toList());
        // Failures for unanswered ids come first, followed by one result per reply in reply order.
        return Stream.concat(unknownResult.stream(), normalResult.stream()).collect(Collectors.toList());
    }

    private <T> void waitingForResult(Supplier<CompletableFuture<T>> completableFutureSupplier,
            Integer lockTableTimeOutSeconds) {
        try {
            int killSessionWaitSeconds =
                    lockTableTimeOutSeconds == null ? 3 : lockTableTimeOutSeconds;
            // The supplier is invoked here, so the chunk tasks are submitted just before the timed
            // get starts counting.
            completableFutureSupplier.get().get(killSessionWaitSeconds, TimeUnit.SECONDS);
            log.info("Successfully kill all sessions");
        } catch (InterruptedException | ExecutionException | TimeoutException e) {
            log.warn("Kill all sessions occur error", e);
            throw new IllegalStateException("Kill all sessions occur error", e);
        }
    }


    private CompletableFuture<Void> parallelKillSession(List<Long> list, ConnectionSession connectionSession,
            Executor executor) {
        String clusterName = ConnectionSessionUtil.getClusterName(connectionSession);
        String tenantName = ConnectionSessionUtil.getTenantName(connectionSession);
        return CompletableFuture.allOf(
                Lists.partition(list, 1024).stream().map(sessionList -> CompletableFuture
                        .supplyAsync(() -> {
                            doParallelKillSession(clusterName, tenantName, sessionList);
                            return true;
                        }, executor)
                        .exceptionally(ex -> {
                            throw new CompletionException(ex);
                        })
                ).toArray(CompletableFuture[]::new));
    }

    /**
     * Builds a session-type kill request for one chunk and discards its per-id results.
     */
    private void doParallelKillSession(String clusterName, String tenantName, List<Long> sessionList) {
        KillSessionOrQueryReq req = new KillSessionOrQueryReq();
        req.setSessionIds(sessionList);
        req.setKillType("session");
        this.doKillSessionOrQuery(req, clusterName, tenantName);
    }

}
