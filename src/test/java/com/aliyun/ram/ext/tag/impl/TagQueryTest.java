/*
 * Tests the tag services against a local server whose shared data holds rpcFailActions, the action
 * names it answers as failures. listTagResource is checked for paging, for falling back from
 * InnerListTagsByResourceIds to InnerStrongListTagsByResourceIds and then to results of earlier
 * calls. querySupportRamTagResourceTypes is checked for paging, per-region caching, a missing type
 * and a repeated next token.
 */
package com.aliyun.ram.ext.tag.impl;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.aliyun.ram.RamException;
import com.aliyun.ram.ext.tag.TagAuthBuilder;
import com.aliyun.ram.ext.tag.exception.TagAuthException;
import com.aliyun.ram.ext.tag.model.ListTagResourcesRequest;
import com.aliyuncs.tag_inner.model.v20181109.InnerListTagsByResourceIdsResponse.TagResource;
import com.fasterxml.jackson.databind.node.ArrayNode;
import com.veldevel.odc.test.StandInForTests;

import java.util.HashSet;
import java.util.List;
import java.util.stream.Collectors;
import java.util.stream.IntStream;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

public class TagQueryTest {
    private final TagAuthBuilder builder = new TagAuthBuilder()
            .setEndpoint("127.0.0.1:" + StandInForTests.STAND_IN.port()).setAccessKeyId("ak").setAccessKeySecret("sk");

    @AfterEach
    public void tearDown() {
        // The failing list lives in shared data, so it is cleared after each test to keep it from
        // breaking later ones.
        failing().removeAll();
    }

    @Test
    public void listTagResource_TwelveIds_TagsOfBothPages() throws Exception {
        List<TagResource> tags = new TagWeakServiceImpl(builder).listTagResource(request(12));
        // Distinct resource ids must come back as i-01 to i-12 in request order.
        assertEquals(ids(12), tags.stream().map(TagResource::getResourceId).distinct().collect(Collectors.toList()));
    }

    @Test
    public void listTagResource_TagServiceFailing_StrongQueryThenFailoverCache() throws Exception {
        HashSet<TagResource> expected = new HashSet<>(new TagWeakServiceImpl(builder).listTagResource(request(5)));
        TagWeakServiceImpl service = new TagWeakServiceImpl(builder);
        failing().add("InnerListTagsByResourceIds");
        // With the weak query failing, the same tags must still come back for the five ids.
        assertEquals(expected, new HashSet<>(service.listTagResource(request(5))));
        failing().add("InnerStrongListTagsByResourceIds");
        // With both queries failing, the service must answer from what its earlier calls on these
        // five ids returned.
        assertEquals(expected, new HashSet<>(service.listTagResource(request(5))));
        // This service never fetched i-06, so nothing is cached for it and the call fails naming
        // that id.
        RamException e = assertThrows(RamException.class, () -> service.listTagResource(request(6)));
        assertTrue(e.getMessage().contains("resourceId=i-06"), e.getMessage());
    }

    @Test
    public void querySupportRamTagResourceTypes_TwoPages_CachedPerRegion() throws Exception {
        TagResourceTypeQueryServiceImpl service = new TagResourceTypeQueryServiceImpl(builder);
        assertEquals("DBInstance", service.querySupportRamTagResourceTypes("cn-hangzhou", "dbinstance", "rds")
                .getTagResourceType());
        failing().add("ListSupportRamTagResourceTypes");
        // ListSupportRamTagResourceTypes fails now, so "cluster" can only come from what the first
        // call cached for cn-hangzhou.
        assertEquals("cluster", service.querySupportRamTagResourceTypes("cn-hangzhou", "cluster", "oceanbase")
                .getTagResourceType());
        // A type the cached list lacks gives null, not an exception.
        assertNull(service.querySupportRamTagResourceTypes("cn-hangzhou", "bucket", "oss"));
    }

    @Test
    public void querySupportRamTagResourceTypes_RepeatedToken_TagAuthException() {
        TagAuthException e = assertThrows(TagAuthException.class, () -> new TagResourceTypeQueryServiceImpl(builder)
                .querySupportRamTagResourceTypes("cn-repeated-token", "instance", "ecs"));
        // In region cn-repeated-token the server repeats the token page-2, which must stop paging
        // with TagAuthException.
        assertTrue(e.getMessage().contains("nextToken Repeat:page-2"), e.getMessage());
    }

    private static ArrayNode failing() {
        return StandInForTests.STAND_IN.data().withArray("rpcFailActions");
    }

    private static List<String> ids(int count) {
        // %02d pads to two digits, e.g. 6 gives "i-06", the id the failure message is checked for.
        return IntStream.rangeClosed(1, count).mapToObj(i -> String.format("i-%02d", i)).collect(Collectors.toList());
    }

    private static ListTagResourcesRequest request(int count) {
        ListTagResourcesRequest request = new ListTagResourcesRequest();
        request.setResourceIds(ids(count));
        request.setTagOwnerUid(1001L);
        request.setResourceType("instance");
        request.setSysRegionId("cn-hangzhou");
        return request;
    }
}
