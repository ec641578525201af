/*
 * Runs a fixed sequence of calls against the endpoint of the first argument. Each call is wrapped
 * by print, which writes the returned value or the thrown exception under a label, so one failing
 * call never stops the later ones. The tag calls depend on their order: the weak service and,
 * later, its failover query service are switched one at a time to a client aimed at an unused
 * local port. The later results therefore show how the service answers as each client loses its
 * connection. The ACS requests and the two JSON models follow on their own.
 */
package com.veldevel.example;

import ch.qos.logback.classic.Level;
import ch.qos.logback.classic.Logger;
import com.alibaba.fastjson.JSON;
import com.aliyun.ram.ext.tag.TagAuthBuilder;
import com.aliyun.ram.ext.tag.impl.AbstractTagQueryServiceImpl;
import com.aliyun.ram.ext.tag.impl.TagResourceTypeQueryServiceImpl;
import com.aliyun.ram.ext.tag.impl.TagWeakServiceImpl;
import com.aliyun.ram.ext.tag.model.ListTagResourcesRequest;
import com.aliyun.ram.ext.tag.util.AcsClientHelper;
import com.aliyuncs.AcsRequest;
import com.aliyuncs.IAcsClient;
import com.aliyuncs.aas.model.v20150701.ImportAccessKeyForAccountRequest;
import com.aliyuncs.oam.model.v20170101.AddRoleToRoleRequest;
import com.aliyuncs.oam.model.v20170101.RemoveRoleCellFromRoleRequest;
import com.aliyuncs.oam.model.v20170101.RemoveRoleFromRoleRequest;
import com.veldevel.odc.integration.ocp.model.OBProxyVpcInfo;
import com.veldevel.odc.integration.ocp.model.OBTenantResponse;

import java.util.Arrays;
import java.util.concurrent.Callable;
import java.util.stream.Collectors;
import java.util.stream.IntStream;

import org.slf4j.LoggerFactory;

/**
 * Runs the tag queries, the AAS and OAM requests and the OB models against a running cloud stand-in:
 * LibraryExample [host:port].
 */
public class LibraryExample {

    public static void main(String[] args) {
        // The libraries log each failure with its stack; this prints what comes back instead.
        ((Logger) LoggerFactory.getLogger(Logger.ROOT_LOGGER_NAME)).setLevel(Level.OFF);
        TagAuthBuilder builder = new TagAuthBuilder().setEndpoint(args.length > 0 ? args[0] : "127.0.0.1:18990")
                .setAccessKeyId("ak").setAccessKeySecret("sk");
        TagWeakServiceImpl tags = new TagWeakServiceImpl(builder);
        // tags(12) asks for i-01 through i-12 in one query, so the three ids used next were
        // already queried while the endpoint was in use.
        print("tags of 12 ids", () -> tags.listTagResource(tags(12)));
        // Port 1 of the local host; the labels below treat a call through this client as one to a
        // service that is down.
        IAcsClient down = AcsClientHelper.buildAcsClient(new TagAuthBuilder().setEndpoint("127.0.0.1:1"));
        tags.setAcsClient(down);
        print("tag service down, strong query", () -> tags.listTagResource(tags(3)));
        ((AbstractTagQueryServiceImpl) tags.getTagFailoverQueryService()).setAcsClient(down);
        // The failover query service gets the down client only after the previous call, so this is
        // the first call with both clients cut off.
        print("strong query down too, failover cache", () -> tags.listTagResource(tags(3)));
        // tags(13) adds i-13, which no earlier call asked for.
        print("key never cached", () -> tags.listTagResource(tags(13)));
        TagResourceTypeQueryServiceImpl types = new TagResourceTypeQueryServiceImpl(builder);
        print("resource types", () -> types.listSupportRamTagResourceTypes("cn-hangzhou"));
        print("repeated token", () -> types.querySupportRamTagResourceTypes("cn-repeated-token", "instance", "ecs"));

        // A separate ACS client on the same endpoint and key pair sends the four requests of the
        // loop. Each response is printed as JSON under its action name.
        IAcsClient client = AcsClientHelper.buildAcsClient(builder);
        ImportAccessKeyForAccountRequest importKey = new ImportAccessKeyForAccountRequest();
        importKey.setPK("3001");
        // Appending the current milliseconds gives each run a different key id to import.
        importKey.setTargetAccessKeyId("LTAI" + System.currentTimeMillis());
        importKey.setTargetAccessKeySecret("example-secret");
        AddRoleToRoleRequest add = new AddRoleToRoleRequest();
        add.setRoleName("ops_team");
        add.setBaseRoleName("odc_readonly");
        RemoveRoleFromRoleRequest remove = new RemoveRoleFromRoleRequest();
        remove.setRoleName("ops_team");
        remove.setBaseRoleName("odc_readonly");
        RemoveRoleCellFromRoleRequest removeCell = new RemoveRoleCellFromRoleRequest();
        removeCell.setRoleCellId("cell-4");
        for (AcsRequest<?> request : Arrays.asList(importKey, add, remove, removeCell)) {
            print(request.getSysActionName(), () -> JSON.toJSONString(client.getAcsResponse(request)));
        }

        // Both conversions of the same parsed tenant are printed on one line, separated by a
        // space.
        OBTenantResponse tenant = JSON.parseObject("{\"TenantId\":\"t1\",\"TenantName\":\"sales\",\"TenantMode\":\"MySQL\","
                + "\"InstanceId\":\"obcluster1\",\"Status\":\"online\",\"InstanceType\":\"CLUSTER\"}", OBTenantResponse.class);
        print("OBTenantResponse", () -> tenant.toOBTenant() + " " + tenant.toOBInstance());
        print("OBProxyVpcInfo", () -> JSON.parseObject("{\"backend_port\":2883,\"vip_instance_vpc_id\":\"vpc-1\"}",
                OBProxyVpcInfo.class));
    }

    /**
     * Builds a query for count ids, zero-padded to two digits, for owner 1001, type instance and
     * region cn-hangzhou; count 3 gives i-01, i-02 and i-03.
     */
    private static ListTagResourcesRequest tags(int count) {
        ListTagResourcesRequest request = new ListTagResourcesRequest();
        request.setResourceIds(IntStream.rangeClosed(1, count).mapToObj(i -> String.format("i-%02d", i))
                .collect(Collectors.toList()));
        request.setTagOwnerUid(1001L);
        request.setResourceType("instance");
        request.setSysRegionId("cn-hangzhou");
        return request;
    }

    /**
     * Catches any Exception and prints only its toString, without the stack. Errors are not
     * caught.
     */
    private static void print(String label, Callable<Object> job) {
        try {
            System.out.println(label + ": " + job.call());
        } catch (Exception e) {
            System.out.println(label + ": " + e);
        }
    }
}
