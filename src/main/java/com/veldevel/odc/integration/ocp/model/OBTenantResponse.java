/*
 * Carries one tenant record parsed from JSON. fastjson binds each field by its @JSONField key, and
 * Lombok generates accessors, equals, hashCode and toString over all the fields. The two
 * converters split the record into an OBTenant and an OBInstance that share instanceId, so a
 * caller can place the tenant in that instance's tenant list.
 */
package com.veldevel.odc.integration.ocp.model;

import com.alibaba.fastjson.annotation.JSONField;
import com.veldevel.odc.service.connection.model.OBInstance;
import com.veldevel.odc.service.connection.model.OBInstanceStatus;
import com.veldevel.odc.service.connection.model.OBInstanceType;
import com.veldevel.odc.service.connection.model.OBTenant;
import com.veldevel.odc.service.connection.model.OBTenantMode;

import java.util.ArrayList;
import java.util.Date;

import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.Setter;
import lombok.ToString;

@Getter
@Setter
@EqualsAndHashCode
@ToString
public class OBTenantResponse {

    @JSONField(name = "Charset")
    private String charset;

    @JSONField(name = "Collation")
    private String collation;

    @JSONField(name = "Cpu")
    private Integer cpu;

    /**
     * The pattern quotes Z, so it matches a literal trailing letter rather than a zone offset; a
     * value ending in +08:00 would not fit.
     */
    @JSONField(name = "CreateTime", format = "yyyy-MM-dd'T'HH:mm:ss'Z'")
    private Date createTime;

    @JSONField(name = "DeployMode")
    private String deployMode;

    @JSONField(name = "DeployType")
    private String deployType;

    @JSONField(name = "ObTenantId")
    private String OBTenantId;

    @JSONField(name = "PrimaryZone")
    private String primaryZone;

    @JSONField(name = "Status")
    private String status;

    @JSONField(name = "TenantId")
    private String tenantId;

    @JSONField(name = "TenantMode")
    private OBTenantMode tenantMode;

    @JSONField(name = "TenantName")
    private String tenantName;

    @JSONField(name = "UnitCpu")
    private Integer unitCpu;

    @JSONField(name = "UnitMem")
    private Integer unitMem;

    @JSONField(name = "UnitNum")
    private Integer unitNum;

    @JSONField(name = "VpcId")
    private String vpcId;

    /**
     * These three keys are camelCase or lower case, unlike the capitalised keys above, so the
     * payload spells them differently.
     */
    @JSONField(name = "sourceVpcId")
    private String sourceVpcId;

    @JSONField(name = "proxyMode")
    private String proxyMode;

    @JSONField(name = "arn")
    private String arn;

    @JSONField(name = "InstanceId")
    private String instanceId;

    @JSONField(name = "InstanceName")
    private String instanceName;

    @JSONField(name = "ObTenantName")
    private String obTenantName;

    @JSONField(name = "InstanceType")
    private OBInstanceType instanceType;

    /**
     * Copies only the id, name, mode, owning instance id and OB tenant name. Resource fields such
     * as cpu, unitMem and unitNum are not carried over.
     */
    public OBTenant toOBTenant() {
        OBTenant tenant = new OBTenant();
        tenant.setId(tenantId);
        tenant.setName(tenantName);
        tenant.setTenantMode(tenantMode);
        tenant.setClusterInstanceId(instanceId);
        tenant.setObTenantName(obTenantName);
        return tenant;
    }

    public OBInstance toOBInstance() {
        OBInstance instance = new OBInstance();
        instance.setId(instanceId);
        instance.setName(instanceName);
        // The status text is converted through OBInstanceStatus.fromValue and belongs to the
        // instance; toOBTenant does not copy it.
        instance.setState(OBInstanceStatus.fromValue(status));
        instance.setType(instanceType);
        // Starts with an empty mutable list so tenants, such as the result of toOBTenant, can be
        // added afterwards.
        instance.setTenants(new ArrayList<>());
        return instance;
    }
}
