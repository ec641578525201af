/*
 * Builds an OMS project in two calls. First, a data source request is filled with the connection's
 * cluster and tenant, completed by the subclass and sent. The returned id becomes both source and
 * sink of a project request, which the subclass also completes before it is posted as
 * CreateProject. A failed data source creation is logged and handed to the subclass, which returns
 * an id to go on with or throws.
 */
package com.veldevel.odc.service.onlineschemachange.pipeline;

import com.fasterxml.jackson.core.type.TypeReference;
import com.veldevel.odc.core.session.ConnectionSession;
import com.veldevel.odc.service.connection.model.ConnectionConfig;
import com.veldevel.odc.service.onlineschemachange.model.OnlineSchemaChangeScheduleTaskParameters;
import com.veldevel.odc.service.onlineschemachange.oms.client.ClientRequestParams;
import com.veldevel.odc.service.onlineschemachange.oms.client.OmsClient;
import com.veldevel.odc.service.onlineschemachange.oms.exception.OmsException;
import com.veldevel.odc.service.onlineschemachange.oms.openapi.DataSourceOpenApiService;
import com.veldevel.odc.service.onlineschemachange.oms.request.CreateOceanBaseDataSourceRequest;
import com.veldevel.odc.service.onlineschemachange.oms.request.CreateProjectRequest;
import com.veldevel.odc.service.onlineschemachange.oms.request.OmsApiReturnResult;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;

/**
 * Creates the OMS project of an online schema change: an OMS data source for the connection's
 * tenant, then a project copying the origin table into the new table on it. Subclasses adjust both
 * requests and decide what a failed data source creation leads to.
 */
public abstract class BaseCreateOmsProjectValve {
    private static final Logger log = LoggerFactory.getLogger(BaseCreateOmsProjectValve.class);

    /**
     * Protected, so subclasses can use the same service that createProject calls.
     */
    @Autowired
    protected DataSourceOpenApiService dataSourceOpenApiService;

    @Autowired
    private OmsClient omsClient;

    /**
     * Returns the id of the created OMS project.
     */
    public String createProject(ConnectionConfig config, ConnectionSession connectionSession, Long scheduleId,
            OnlineSchemaChangeScheduleTaskParameters parameters) {
        CreateOceanBaseDataSourceRequest dataSourceRequest = new CreateOceanBaseDataSourceRequest();
        dataSourceRequest.setCluster(config.getClusterName());
        dataSourceRequest.setTenant(config.getTenantName());
        // Runs after cluster and tenant are set, so a subclass may add fields such as uid and
        // vpcId or override those two.
        doCreateDataSourceRequest(config, connectionSession, parameters, dataSourceRequest);
        String omsDsId;
        try {
            omsDsId = dataSourceOpenApiService.createOceanBaseDataSource(dataSourceRequest);
        } catch (OmsException ex) {
            log.warn("Create OMS data source failed, scheduleId={}, errorCode={}, errorMessage={}", scheduleId,
                    ex.getErrorCode(), ex.getErrorMessage());
            // Only OmsException is caught here. What this hook returns is used as the data source
            // id, and what it throws leaves createProject before any project request is built.
            omsDsId = reCreateDataSourceRequestAfterThrowsException(parameters, dataSourceRequest, ex);
        }
        CreateProjectRequest projectRequest = new CreateProjectRequest();
        // Both endpoints are the one data source, as the copy stays within the connection's
        // tenant.
        projectRequest.setSourceEndpointId(omsDsId);
        projectRequest.setSinkEndpointId(omsDsId);
        // Runs after both endpoints are set, so a subclass may still change them and must add what
        // else the project needs, such as the worker grade.
        doCreateProjectRequest(omsDsId, scheduleId, parameters, projectRequest);
        // Unlike the data source call, an OmsException here is not caught and reaches the caller.
        String projectId = omsClient.postOmsInterface(new ClientRequestParams().setRequest(projectRequest)
                .setAction("CreateProject").setTypeReference(new TypeReference<OmsApiReturnResult<String>>() {}));
        log.info("OMS project created, scheduleId={}, omsDsId={}, projectId={}", scheduleId, omsDsId, projectId);
        return projectId;
    }

    /**
     * Completes the data source request in place; cluster and tenant are already set on it.
     */
    protected abstract void doCreateDataSourceRequest(ConnectionConfig config, ConnectionSession connectionSession,
            OnlineSchemaChangeScheduleTaskParameters parameters, CreateOceanBaseDataSourceRequest request);

    /**
     * Returns the data source id after a failed creation, or throws.
     */
    protected abstract String reCreateDataSourceRequestAfterThrowsException(
            OnlineSchemaChangeScheduleTaskParameters parameters, CreateOceanBaseDataSourceRequest request,
            OmsException ex);

    /**
     * Completes the project request in place; omsDsId is the id both endpoints already carry.
     */
    protected abstract void doCreateProjectRequest(String omsDsId, Long scheduleId,
            OnlineSchemaChangeScheduleTaskParameters parameters, CreateProjectRequest request);
}
