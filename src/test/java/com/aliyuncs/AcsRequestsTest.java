/*
 * Exercises cloud SDK request classes against the local server at StandInForTests.STAND_IN.port(),
 * and checks that OCP-style JSON binds into the OB model types. The first test seeds the shared
 * JSON data tree and builds one client. It then sends role requests in a fixed order, so each
 * permission check depends on the calls made before it. The second test only parses JSON with
 * fastjson and converts the result, and needs no server.
 */
package com.aliyuncs;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.alibaba.fastjson.JSON;
import com.aliyun.ram.ext.tag.TagAuthBuilder;
import com.aliyun.ram.ext.tag.util.AcsClientHelper;
import com.aliyuncs.aas.model.v20150701.ImportAccessKeyForAccountRequest;
import com.aliyuncs.exceptions.ClientException;
import com.aliyuncs.oam.model.v20170101.AddRoleToRoleRequest;
import com.aliyuncs.oam.model.v20170101.CheckPermissionRequest;
import com.aliyuncs.oam.model.v20170101.RemoveRoleCellFromRoleRequest;
import com.aliyuncs.oam.model.v20170101.RemoveRoleFromRoleRequest;
import com.fasterxml.jackson.databind.node.ObjectNode;
import com.veldevel.odc.integration.ocp.model.OBProxyVpcInfo;
import com.veldevel.odc.integration.ocp.model.OBTenantResponse;
import com.veldevel.odc.service.connection.model.OBInstance;
import com.veldevel.odc.service.connection.model.OBInstanceStatus;
import com.veldevel.odc.service.connection.model.OBInstanceType;
import com.veldevel.odc.service.connection.model.OBTenant;
import com.veldevel.odc.service.connection.model.OBTenantMode;
import com.veldevel.odc.test.StandInForTests;

import java.util.Arrays;

import org.junit.jupiter.api.Test;

public class AcsRequestsTest {

    @Test
    public void aasAndOamRequests_SentThroughClient_ResponsesRead() throws Exception {
        ObjectNode data = StandInForTests.STAND_IN.data();
        // The data node is one static instance that other tests reach too, so the three seeds are
        // written under its monitor and cannot interleave with other code that locks the same
        // node.
        synchronized (data) {
            // User 9002 starts with test_role only, and test_role has an empty baseRoles list.
            // Only test_base holds the cell that grants read on odc:test, so any grant must come
            // through the base-role link.
            data.with("oamUserRoles").putArray("9002").add("test_role");
            data.with("oamRoles").putObject("test_role").putArray("baseRoles");
            data.with("oamRoles").putObject("test_base").putObject("cells").putObject("test-cell")
                    .put("resource", "odc:test").put("action", "read");
        }
        // The endpoint is host and port with no scheme, and the key pair is a fixed value that the
        // local server is expected to accept.
        IAcsClient client = AcsClientHelper.buildAcsClient(new TagAuthBuilder()
                .setEndpoint("127.0.0.1:" + StandInForTests.STAND_IN.port()).setAccessKeyId("ak").setAccessKeySecret("sk"));
        ImportAccessKeyForAccountRequest importKey = new ImportAccessKeyForAccountRequest();
        importKey.setPK("9001");
        importKey.setTargetAccessKeyId("ak-9001");
        importKey.setTargetAccessKeySecret("secret");
        // The response echoes the imported key id, which shows the request reached the server and
        // its answer was parsed into the response type.
        assertEquals("ak-9001", client.getAcsResponse(importKey).getAccessKey().getAccessKeyId());

        AddRoleToRoleRequest add = new AddRoleToRoleRequest();
        add.setRoleName("test_role");
        add.setBaseRoleName("test_base");
        RemoveRoleFromRoleRequest remove = new RemoveRoleFromRoleRequest();
        remove.setRoleName("test_role");
        remove.setBaseRoleName("test_base");
        RemoveRoleCellFromRoleRequest removeCell = new RemoveRoleCellFromRoleRequest();
        removeCell.setRoleCellId("test-cell");
        // The order matters: denied at first, granted after linking the base role, denied after
        // unlinking, then relinked and the cell itself deleted, which must deny again even though
        // the link is back.
        assertFalse(granted(client));
        client.getAcsResponse(add);
        assertTrue(granted(client));
        client.getAcsResponse(remove);
        assertFalse(granted(client));
        client.getAcsResponse(add);
        client.getAcsResponse(removeCell);
        assertFalse(granted(client));
        // A second delete of the same cell finds nothing, and the server's error code surfaces on
        // the ClientException.
        assertEquals("EntityNotExist.RoleCell",
                assertThrows(ClientException.class, () -> client.getAcsResponse(removeCell)).getErrCode());
    }

    /**
     * Asks whether user 9002 may read odc:test. The boolean comes from the response's data field,
     * so it reflects the seeded roles at the moment of the call.
     */
    private static boolean granted(IAcsClient client) throws Exception {
        CheckPermissionRequest check = new CheckPermissionRequest();
        check.setAliUid(9002L);
        check.setResource("odc:test");
        check.setActionField("read");
        return client.getAcsResponse(check).getData();
    }

    @Test
    public void obModels_OcpJson_BindAndConvert() {
        // The keys are PascalCase, and the test expects fastjson to map them onto the response
        // fields.
        OBTenantResponse response = JSON.parseObject("{\"TenantId\":\"t1\",\"TenantName\":\"sales\","
                + "\"TenantMode\":\"Oracle\",\"InstanceId\":\"c1\",\"InstanceName\":\"one\",\"Status\":\"online\","
                + "\"InstanceType\":\"CLUSTER\",\"ObTenantName\":\"ob_sales\",\"CreateTime\":\"2024-01-02T03:04:05Z\"}",
                OBTenantResponse.class);
        // The tenant id is expected from TenantId and the cluster id from InstanceId, and the text
        // Oracle is expected to become OBTenantMode.Oracle.
        OBTenant tenant = response.toOBTenant();
        assertEquals(Arrays.asList("t1", "sales", OBTenantMode.Oracle, "c1", "ob_sales"), Arrays.asList(tenant.getId(),
                tenant.getName(), tenant.getTenantMode(), tenant.getClusterInstanceId(), tenant.getObTenantName()));
        // The lower-case status online is expected as OBInstanceStatus.ONLINE. The instance
        // carries an empty tenants list rather than the tenant built above.
        OBInstance instance = response.toOBInstance();
        assertEquals(Arrays.asList("c1", "one", OBInstanceStatus.ONLINE, OBInstanceType.CLUSTER, Arrays.asList()),
                Arrays.asList(instance.getId(), instance.getName(), instance.getState(), instance.getType(),
                        instance.getTenants()));
        // These keys are snake_case, unlike the PascalCase above, and backend_port binds from a
        // JSON number.
        OBProxyVpcInfo vpc = JSON.parseObject("{\"backend_port\":2883,\"vip_instance_vpc_id\":\"vpc-1\"}",
                OBProxyVpcInfo.class);
        assertEquals(Arrays.asList(2883, "vpc-1"), Arrays.asList(vpc.getBackendPort(), vpc.getVipInstanceVpcId()));
    }
}
