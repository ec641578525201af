/*
 * Fills in the cloud-specific parts of the OMS data source and project requests that
 * BaseCreateOmsProjectValve builds and sends. A data source request gets the task's uid and has
 * its VPC id cleared. A project request gets the id of the first worker instance listed for that
 * uid. When creating the data source throws an OmsException, only a PARAM_ERROR whose message
 * starts with "Connectivity test failed" is handled. In that case the "ob_oms" tenant allow-list
 * group is checked for the OMS white IPs. Creation is retried through RetryDataSourceCreator only
 * when the check fails; otherwise the original exception is thrown again.
 */
package com.veldevel.odc.service.onlineschemachange.publicloud.pipeline;

import com.veldevel.odc.core.session.ConnectionSession;
import com.veldevel.odc.service.connection.model.ConnectionConfig;
import com.veldevel.odc.service.onlineschemachange.model.OnlineSchemaChangeScheduleTaskParameters;
import com.veldevel.odc.service.onlineschemachange.oms.exception.OmsException;
import com.veldevel.odc.service.onlineschemachange.oms.request.CreateOceanBaseDataSourceRequest;
import com.veldevel.odc.service.onlineschemachange.oms.request.CreateProjectRequest;
import com.veldevel.odc.service.onlineschemachange.openapi.WhiteIpsOpenApiService;
import com.veldevel.odc.service.onlineschemachange.openapi.WorkerInstanceOpenApiService;
import com.veldevel.odc.service.onlineschemachange.pipeline.BaseCreateOmsProjectValve;
import com.veldevel.odc.service.onlineschemachange.pipeline.DataSourceCreator;
import com.veldevel.odc.service.onlineschemachange.pipeline.RetryDataSourceCreator;
import com.veldevel.odc.service.onlineschemachange.publicloud.request.QueryTenantSecurityIpGroupsRequest;
import com.veldevel.odc.service.onlineschemachange.publicloud.response.WorkerInstanceResponse;
import com.veldevel.odc.service.onlineschemachange.publicloud.whiteip.DefaultTenantSecurityIpGroupChecker;
import com.veldevel.odc.service.onlineschemachange.publicloud.whiteip.TenantSecurityIpGroupChecker;

import java.text.MessageFormat;
import java.util.Objects;
import java.util.Optional;
import java.util.function.Supplier;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.annotation.Primary;
import org.springframework.stereotype.Component;

@Primary
@Component
public class AlibabaCloudCreateOmsProjectValve extends BaseCreateOmsProjectValve {
    private static final Logger log = LoggerFactory.getLogger(AlibabaCloudCreateOmsProjectValve.class);

    @Autowired
    private WorkerInstanceOpenApiService workerInstanceOpenApiService;

    @Autowired
    private WhiteIpsOpenApiService whiteIpsOpenApiService;


    /**
     * Seconds that RetryDataSourceCreator waits for the tenant allow-list check.
     */
    private int checkTenantSecurityIpsTimeout = 70;

    @Override
    protected void doCreateDataSourceRequest(ConnectionConfig config, ConnectionSession connectionSession,
        OnlineSchemaChangeScheduleTaskParameters oscScheduleTaskParameters,
        CreateOceanBaseDataSourceRequest request) {
        request.setUid(oscScheduleTaskParameters.getUid());
        // Clears the VPC id, so any value the request held before this hook is not sent.
        request.setVpcId(null);
    }

    @Override
    protected String reCreateDataSourceRequestAfterThrowsException(
        OnlineSchemaChangeScheduleTaskParameters oscScheduleTaskParameters,
        CreateOceanBaseDataSourceRequest request, OmsException ex) {
        // Must run first: it throws every exception except the connectivity-test PARAM_ERROR, so
        // only that case reaches the allow-list check and retry.
        rethrowException(ex);
        return retryCreateDatasource(oscScheduleTaskParameters.getUid(), request, ex);
    }

    @Override
    protected void doCreateProjectRequest(String omsDsId, Long scheduleId,
        OnlineSchemaChangeScheduleTaskParameters oscScheduleTaskParameters,
        CreateProjectRequest request) {
        Optional<WorkerInstanceResponse> workerInstanceResponse =
                getWorkerInstanceResponse(scheduleId, oscScheduleTaskParameters);
        // The get() cannot fail here, because getWorkerInstanceResponse throws
        // IllegalStateException instead of returning an empty Optional.
        request.setWorkerGradeId(workerInstanceResponse.get().getId());
    }

    /**
     * 校验 OMS 白名单是否存在于租户白名单组中，并进行数据源的创建重试
     */
    private String retryCreateDatasource(String callUid, CreateOceanBaseDataSourceRequest dataSourceRequest,
        OmsException ex) {
        // The tenant and cluster from the failed data source request select which tenant's
        // security IP groups are queried.
        QueryTenantSecurityIpGroupsRequest request = new QueryTenantSecurityIpGroupsRequest();
        request.setTenantId(dataSourceRequest.getTenant());
        request.setInstanceId(dataSourceRequest.getCluster());
        TenantSecurityIpGroupChecker checker = new DefaultTenantSecurityIpGroupChecker(
                () -> whiteIpsOpenApiService.listTenantSecurityIpGroups(callUid, request));
        // The supplier fetches the OMS white IPs and the tenant's security groups again each time
        // it runs.
        Supplier<Boolean> existsSupplier = () -> checker.checkExits("ob_oms",
                whiteIpsOpenApiService.listOmsWhiteIps(callUid));
        // If the OMS IPs are already in the group, nothing is retried and the original
        // connectivity exception propagates unchanged.
        if (existsSupplier.get()) {
            throw ex;
        }

        // The creator receives the creation call, the same re-querying check and the timeout
        // field; the returned string is passed back to the base valve as the result.
        DataSourceCreator creator = new RetryDataSourceCreator();
        return creator.create(
                () -> dataSourceOpenApiService.createOceanBaseDataSource(dataSourceRequest),
                existsSupplier, checkTenantSecurityIpsTimeout);
    }

    private void rethrowException(OmsException ex) {
        // All three conditions must hold to swallow the exception; the null check keeps startsWith
        // from throwing on a missing message.
        if (Objects.equals("PARAM_ERROR", ex.getErrorCode()) && ex.getErrorMessage() != null
                && ex.getErrorMessage().startsWith("Connectivity test failed")) {
            // ignore this exception
            return;
        }
        throw ex;
    }

    /**
     * Resolves the worker instance for the task's uid. The scheduleId is used only in the error
     * message when no instance is found.
     */
    private Optional<WorkerInstanceResponse> getWorkerInstanceResponse(Long scheduleId,
            OnlineSchemaChangeScheduleTaskParameters oscScheduleTaskParameters) {
        Optional<WorkerInstanceResponse> workerInstanceResponse =
                new WorkerInstanceHandler(workerInstanceOpenApiService).getIdeaWorkerInstance(
                        oscScheduleTaskParameters.getUid());
        if (!workerInstanceResponse.isPresent()) {
            throw new IllegalStateException(
                    MessageFormat.format("Worker Instance is not exists, scheduleId = {0}", scheduleId));
        }
        return workerInstanceResponse;
    }

}
