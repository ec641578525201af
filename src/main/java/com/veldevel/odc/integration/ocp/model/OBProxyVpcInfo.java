/*
 * Holds one proxy network record as a mutable bean. fastjson binds each field by the snake_case
 * key in its @JSONField, for example backend_port to backendPort. Every field has a plain getter
 * and setter with no checks or conversion, so each value stays exactly as the payload or caller
 * supplied it. toString prints all of them in declaration order.
 */
package com.veldevel.odc.integration.ocp.model;

import com.alibaba.fastjson.annotation.JSONField;

public class OBProxyVpcInfo {

    /**
     * The ports use Integer rather than int, so a key missing from the payload leaves null rather
     * than 0, and callers that unbox getBackendPort or getServicePort must handle that.
     */
    @JSONField(name = "backend_port")
    private Integer backendPort;

    @JSONField(name = "backend_vpc_id")
    private String backendVpcId;

    @JSONField(name = "load_balance_name")
    private String loadBalanceName;

    @JSONField(name = "network_type")
    private String networkType;

    @JSONField(name = "resource_pool_name")
    private String resourcePoolName;

    /**
     * serviceAddress and serviceDomain are independent strings; no setter derives one from the
     * other or from servicePort.
     */
    @JSONField(name = "service_address")
    private String serviceAddress;

    @JSONField(name = "service_domain")
    private String serviceDomain;

    @JSONField(name = "service_group_name")
    private String serviceGroupName;

    @JSONField(name = "service_port")
    private Integer servicePort;

    @JSONField(name = "service_type")
    private String serviceType;

    /**
     * Status is kept as the raw payload string; unlike OBTenantResponse.toOBInstance, nothing here
     * maps it to an enum.
     */
    @JSONField(name = "status")
    private String status;

    @JSONField(name = "vip_instance_name")
    private String vipInstanceName;

    @JSONField(name = "vip_instance_vpc_id")
    private String vipInstanceVpcId;

    public Integer getBackendPort() {
        return backendPort;
    }

    public String getBackendVpcId() {
        return backendVpcId;
    }

    public String getLoadBalanceName() {
        return loadBalanceName;
    }

    public String getNetworkType() {
        return networkType;
    }

    public String getResourcePoolName() {
        return resourcePoolName;
    }

    public String getServiceAddress() {
        return serviceAddress;
    }

    public String getServiceDomain() {
        return serviceDomain;
    }

    public String getServiceGroupName() {
        return serviceGroupName;
    }

    public Integer getServicePort() {
        return servicePort;
    }

    public String getServiceType() {
        return serviceType;
    }

    public String getStatus() {
        return status;
    }

    public String getVipInstanceName() {
        return vipInstanceName;
    }

    public String getVipInstanceVpcId() {
        return vipInstanceVpcId;
    }

    /**
     * Each setter stores its argument as given, including null, so the last value set is the one
     * the getters and toString read back.
     */
    public void setBackendPort(Integer backendPort) {
        this.backendPort = backendPort;
    }

    public void setBackendVpcId(String backendVpcId) {
        this.backendVpcId = backendVpcId;
    }

    public void setLoadBalanceName(String loadBalanceName) {
        this.loadBalanceName = loadBalanceName;
    }

    public void setNetworkType(String networkType) {
        this.networkType = networkType;
    }

    public void setResourcePoolName(String resourcePoolName) {
        this.resourcePoolName = resourcePoolName;
    }

    public void setServiceAddress(String serviceAddress) {
        this.serviceAddress = serviceAddress;
    }

    public void setServiceDomain(String serviceDomain) {
        this.serviceDomain = serviceDomain;
    }

    public void setServiceGroupName(String serviceGroupName) {
        this.serviceGroupName = serviceGroupName;
    }

    public void setServicePort(Integer servicePort) {
        this.servicePort = servicePort;
    }

    public void setServiceType(String serviceType) {
        this.serviceType = serviceType;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public void setVipInstanceName(String vipInstanceName) {
        this.vipInstanceName = vipInstanceName;
    }

    public void setVipInstanceVpcId(String vipInstanceVpcId) {
        this.vipInstanceVpcId = vipInstanceVpcId;
    }

    @Override
    public String toString() {
        // The output is built from the getters rather than the fields, so a subclass that
        // overrides a getter changes it. Null values appear as the text null through string
        // concatenation, for example servicePort=null.
        return "OBProxyVpcInfo(backendPort=" + getBackendPort() + ", backendVpcId=" + getBackendVpcId()
                + ", loadBalanceName=" + getLoadBalanceName() + ", networkType=" + getNetworkType()
                + ", resourcePoolName=" + getResourcePoolName() + ", serviceAddress=" + getServiceAddress()
                + ", serviceDomain=" + getServiceDomain() + ", serviceGroupName=" + getServiceGroupName()
                + ", servicePort=" + getServicePort() + ", serviceType=" + getServiceType() + ", status="
                + getStatus() + ", vipInstanceName=" + getVipInstanceName() + ", vipInstanceVpcId="
                + getVipInstanceVpcId() + ")";
    }
}
