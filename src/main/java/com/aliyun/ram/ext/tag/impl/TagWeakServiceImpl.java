/*
 * Queries tags by resource id through a weak-dependency path. Each lookup builds either an ROA or
 * an RPC inner-list request from the builder's settings and hands it to the inherited
 * listTagResourceFormServer, together with a visitor over that request's resource ids. When
 * doFailover receives a RamException, it re-runs the same query through an embedded strong-mode
 * service whose own failover hooks are replaced. A result from that service is written to this
 * instance's failover cache. If that service fails too, the answer comes from doFailoverWithCache.
 */
package com.aliyun.ram.ext.tag.impl;

import com.aliyun.ram.RamException;
import com.aliyun.ram.ext.tag.TagAuthBuilder;
import com.aliyun.ram.ext.tag.TagAuthBuilder.InterfaceType;
import com.aliyun.ram.ext.tag.exception.TagAuthException;
import com.aliyun.ram.ext.tag.model.InnerListTagsByResourceIdsRoaRequest;
import com.aliyun.ram.ext.tag.model.InnerListTagsByResourceIdsRpcRequest;
import com.aliyun.ram.ext.tag.model.ListTagResourcesRequest;
import com.aliyun.ram.ext.tag.service.TagQueryService;
import com.aliyuncs.AcsRequest;
import com.aliyuncs.exceptions.ClientException;
import com.aliyuncs.tag_inner.model.v20181109.InnerListTagsByResourceIdsResponse;
import com.aliyuncs.tag_inner.model.v20181109.InnerListTagsByResourceIdsResponse.TagResource;

import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class TagWeakServiceImpl extends AbstractTagQueryServiceImpl {

    private static final Logger logger = LoggerFactory.getLogger(TagWeakServiceImpl.class);

    /**
     * Endpoint settings are read once from the builder and passed unchanged into every request
     * that doRequest builds.
     */
    private final String product;
    private final String version;
    private final String action;
    private final String locationProduct;
    private final String endpointType;
    /**
     * Chooses the branch in doRequest: only ROA takes the ROA branch, and any other value,
     * including null, builds an RPC request.
     */
    private TagAuthBuilder.InterfaceType interfaceType;
    /**
     * The fallback query that doFailover uses; its setter can replace it.
     */
    private TagQueryService tagFailoverQueryService;

    public TagWeakServiceImpl(final TagAuthBuilder tagAuthBuilder) {
        super(tagAuthBuilder);
        this.product = tagAuthBuilder.getProduct();
        this.version = tagAuthBuilder.getVersion();
        this.action = tagAuthBuilder.getAction();
        this.locationProduct = tagAuthBuilder.getProduct();
        this.endpointType = tagAuthBuilder.getEndpointType();
        this.interfaceType = tagAuthBuilder.getInterfaceType();
        // The fallback is a strong-mode service with both failover hooks overridden: it writes
        // nothing to its own failover cache, and its doFailover rethrows the RamException it
        // receives instead of returning a result.
        this.tagFailoverQueryService = new TagStrongServiceImpl(tagAuthBuilder) {
            @Override
            protected void addResultToFailoverCache(ListTagResourcesRequest request, List<TagResource> tagResources) {
            }

            @Override
            protected List<TagResource> doFailover(ListTagResourcesRequest request, RamException e)
                throws RamException {
                throw e;
            }
        };
    }

    @Override
    protected List<TagResource> doRequest(ListTagResourcesRequest request)
        throws TagAuthException, ClientException {

        // Both branches fill acsRequest and a visitor bound to the same concrete request object,
        // so the shared helper can read and replace resource ids without knowing which request
        // type it holds.
        AcsRequest<InnerListTagsByResourceIdsResponse> acsRequest = null;
        ListRequestResourceIdsVisitor visitor = null;
        if (InterfaceType.ROA.equals(interfaceType)) {
            // The ROA request takes the resource ids, tag owner uid and region from the caller's
            // request.
            final InnerListTagsByResourceIdsRoaRequest roaRequest = new InnerListTagsByResourceIdsRoaRequest(product,
                version, action, locationProduct, endpointType);
            roaRequest.setResourceIds(request.getResourceIds());
            roaRequest.setTagOwnerUid(request.getTagOwnerUid());
            roaRequest.setSysRegionId(request.getSysRegionId());
            acsRequest = roaRequest;
            visitor = new ListRequestResourceIdsVisitor() {

                @Override
                public List<String> getResourceIds() {
                    return roaRequest.getResourceIds();
                }

                @Override
                public void setResourceIds(List<String> resourceIds) {
                    roaRequest.setResourceIds(resourceIds);
                }
            };
        } else {
            // Unlike the ROA branch, no resource ids are copied here; the RPC request also carries
            // the resource type.
            final InnerListTagsByResourceIdsRpcRequest rpcRequest = new InnerListTagsByResourceIdsRpcRequest(product,
                version, action, locationProduct, endpointType);
            rpcRequest.setSysRegionId(request.getSysRegionId());
            rpcRequest.setTagOwnerUid(request.getTagOwnerUid());
            rpcRequest.setResourceType(request.getResourceType());
            acsRequest = rpcRequest;
            visitor = new ListRequestResourceIdsVisitor() {

                @Override
                public List<String> getResourceIds() {
                    return rpcRequest.getResourceIds();
                }

                @Override
                public void setResourceIds(List<String> resourceIds) {
                    rpcRequest.setResourceIds(resourceIds);
                }
            };
        }

        // ClientException and TagAuthException from the helper propagate to the caller unchanged.
        return listTagResourceFormServer(acsRequest, request.getResourceIds(), visitor);
    }

    @Override
    protected List<TagResource> doFailover(ListTagResourcesRequest request, RamException e)
        throws RamException {

        try {
            // Re-runs the same request; on success, the result is stored in this instance's
            // failover cache before it is returned.
            List<TagResource> tagResources = this.tagFailoverQueryService.listTagResource(request);
            addResultToFailoverCache(request, tagResources);
            return tagResources;
        } catch (Exception ex) {
            // Any exception from the fallback or from the cache write lands here, not just a
            // RamException. The log records the original failure e, and that same exception is
            // passed to the cache fallback.
            logger.error("listTagResource doFailover error,msg:{},request:{}",e.getMessage(),request,e);
            return doFailoverWithCache(request, e);
        }
    }

    public String getProduct() {
        return product;
    }

    public String getVersion() {
        return version;
    }

    public String getAction() {
        return action;
    }

    public String getLocationProduct() {
        return locationProduct;
    }

    public String getEndpointType() {
        return endpointType;
    }

    public InterfaceType getInterfaceType() {
        return interfaceType;
    }

    public TagQueryService getTagFailoverQueryService() {
        return tagFailoverQueryService;
    }

    /**
     * Affects only requests built by later doRequest calls; unlike the endpoint fields, this one
     * is not final.
     */
    public void setInterfaceType(InterfaceType interfaceType) {
        this.interfaceType = interfaceType;
    }

    /**
     * Replaces the fallback used by doFailover, including the strong-mode instance built in the
     * constructor.
     */
    public void setTagFailoverQueryService(TagQueryService tagFailoverQueryService) {
        this.tagFailoverQueryService = tagFailoverQueryService;
    }
}
