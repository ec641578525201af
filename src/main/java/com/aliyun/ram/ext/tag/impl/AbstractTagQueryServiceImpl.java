/*
 * Fetches tag resources through a subclass's doRequest and keeps the last good answer for each
 * request key in a Guava cache bounded by size and by time, so that a later failed fetch can be
 * answered from it. listTagResource calls doRequest, stores the result, and on any exception
 * switches to doFailover, which by default reads that cache. listTagResourceFormServer is the
 * shared fetch path for subclasses. It checks the client availability strategy, splits resource
 * IDs into pages of ten and sends one call per page. It then joins the responses under a cap on
 * the total number of tags.
 */
package com.aliyun.ram.ext.tag.impl;

import com.alibaba.fastjson.JSON;
import com.aliyun.itgov.sdk.common.availability.service.ClientAvailabilityService;
import com.aliyun.itgov.sdk.common.availability.strategy.ClientAvailabilityStrategy;
import com.aliyun.itgov.sdk.common.log.service.SlsLogger;
import com.aliyun.ram.RamException;
import com.aliyun.ram.ext.tag.TagAuthBuilder;
import com.aliyun.ram.ext.tag.exception.TagAuthException;
import com.aliyun.ram.ext.tag.model.ListTagResourcesRequest;
import com.aliyun.ram.ext.tag.model.ListTagResourcesRequest.RequestKey;
import com.aliyun.ram.ext.tag.service.TagQueryService;
import com.aliyun.ram.ext.tag.util.AcsClientHelper;
import com.aliyuncs.AcsRequest;
import com.aliyuncs.IAcsClient;
import com.aliyuncs.exceptions.ClientException;
import com.aliyuncs.http.HttpClientConfig;
import com.aliyuncs.tag_inner.model.v20181109.InnerListTagsByResourceIdsResponse;
import com.aliyuncs.tag_inner.model.v20181109.InnerListTagsByResourceIdsResponse.TagResource;
import com.google.common.base.Ticker;
import com.google.common.cache.Cache;
import com.google.common.cache.CacheBuilder;
import com.google.common.collect.Lists;

import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public abstract class AbstractTagQueryServiceImpl implements TagQueryService {
    /**
     * Upper bound on how many tag resources one listTagResourceFormServer call may collect across
     * all its pages; going over it throws instead of returning a partial list.
     */
    public static final long DEFAULT_QUERY_TAG_MAX_SIZE = 100000;
    /**
     * Page size used to split resource IDs; for 23 IDs the server is called three times, with
     * pages of 10, 10 and 3.
     */
    public static final int DEFAULT_QUERY_PAGE_RESOURCE_ID_SIZE = 10;

    private static final Logger logger = LoggerFactory.getLogger(AbstractTagQueryServiceImpl.class);
    private final SlsLogger slsLogger;
    private IAcsClient acsClient;
    private Ticker ticker;
    private HttpClientConfig httpClientConfig;
    /**
     * Last known tags per request key; entries expire after the builder's failover expiry and the
     * cache holds at most the builder's max size, so a failover answer is never older than that
     * expiry.
     */
    private final Cache<RequestKey, FailoverCacheObj> failoverCache;
    protected final ClientAvailabilityService clientAvailabilityService;


    public AbstractTagQueryServiceImpl(TagAuthBuilder tagAuthBuilder) {
        httpClientConfig = tagAuthBuilder.getHttpClientConfig();
        this.acsClient = AcsClientHelper.buildAcsClient(tagAuthBuilder);
        // The ticker drives expiry in the failover cache; the builder may supply one, otherwise
        // the system clock is used, and it has to be set before the cache is built below.
        ticker = tagAuthBuilder.getTicker();
        if (ticker == null) {
            ticker = Ticker.systemTicker();
        }
        failoverCache = CacheBuilder.newBuilder()
                .expireAfterWrite(tagAuthBuilder.getTagQueryFailOverCacheExpireMs(), TimeUnit.MILLISECONDS)
                .ticker(ticker)
                .maximumSize(tagAuthBuilder.getTagQueryFailOverCacheMaxSize())
                .build();

        clientAvailabilityService = tagAuthBuilder.getClientAvailabilityService();
        slsLogger = tagAuthBuilder.getSlsLoggerFactory().getLogger(AbstractTagQueryServiceImpl.class);
    }


    @Override
    public List<TagResource> listTagResource(ListTagResourcesRequest request) throws RamException {
        long begin = System.currentTimeMillis();
        List<TagResource> tagResources;
        try {
            tagResources = doRequest(request);
            logger.debug("listTagResource success,useTime:{}", System.currentTimeMillis() - begin);
            // The cache is written only after doRequest returns; if storing throws, the catch
            // below handles it like a failed request and answers from the cache.
            addResultToFailoverCache(request, tagResources);
        } catch (Exception e) {
            long useTime = System.currentTimeMillis() - begin;
            logger.error("listTagResource,request:{},msg:{},useTime:{}", request, e.getMessage(), useTime, e);
            slsLogger.error(MessageFormat.format("listTagResource,request:{0},msg:{1},useTime:{2}", request, e.getMessage(), useTime), e);
            // Any exception, checked or runtime, goes to failover. The new RamException keeps the
            // caught exception as its cause.
            return doFailover(request, new RamException(e.getMessage(), e));
        }
        return tagResources;
    }

    /**
     * Stores an entry for every requested key, including keys whose resources had no tags, so
     * failover can tell a key known to have no tags (empty list) from one never fetched (no
     * entry). Each returned resource is filed under a key rebuilt from its resource ID and the
     * request's owner, type and region, which is expected to equal one of the request's keys.
     */
    protected void addResultToFailoverCache(ListTagResourcesRequest request, List<TagResource> tagResources) {
        List<RequestKey> requestKeys = request.getKeys();
        Map<RequestKey, FailoverCacheObj> map = new HashMap<RequestKey, FailoverCacheObj>(requestKeys.size());
        for (RequestKey key : requestKeys) {
            map.put(key, new FailoverCacheObj(new ArrayList<TagResource>()));
        }
        for (TagResource tagResource : tagResources) {
            RequestKey requestKey = new ListTagResourcesRequest.RequestKey(tagResource.getResourceId(),
                    request.getTagOwnerUid(), request.getResourceType(), request.getSysRegionId());
            map.get(requestKey).getTags().add(tagResource);
        }
        // putAll writes all keys of this request at once and restarts their expiry.
        failoverCache.putAll(map);
    }

    /**
     * Hook that subclasses can override to change failover; by default it answers from the cache.
     */
    protected List<TagResource> doFailover(ListTagResourcesRequest request, RamException e) throws RamException {
        return doFailoverWithCache(request, e);
    }

    protected List<TagResource> doFailoverWithCache(ListTagResourcesRequest request, RamException e) throws
            RamException {
        logger.error("Query tag resource error,get tags form cache.");
        List<TagResource> tagResources = new ArrayList<TagResource>();
        List<RequestKey> keys = request.getKeys();
        // Every key has to be present: if any one has expired or was never stored, the whole call
        // fails with a RamException carrying the original error. For keys A and B with only A
        // cached, the caller gets an exception, not A's tags.
        for (RequestKey key : keys) {
            FailoverCacheObj cacheObj = failoverCache.getIfPresent(key);
            if (null == cacheObj) {
                logger.error("Query tag resource error,query key failed:{}", key);
                throw new RamException("query key:" + key + " from failoverCache failed." + e.getMessage(), e);
            }
            tagResources.addAll(cacheObj.getTags());
        }

        return tagResources;
    }

    /**
     * Subclasses run the real query here; any exception they throw sends listTagResource to
     * failover.
     */
    protected abstract List<TagResource> doRequest(ListTagResourcesRequest request) throws RamException,
            ClientException;

    /**
     * The same request object is sent once per page of resource IDs, with the visitor handed each
     * page before its call. The tag resources from all pages are joined in order.
     */
    protected List<TagResource> listTagResourceFormServer(final AcsRequest<InnerListTagsByResourceIdsResponse> request,
                                                          List<String> resourceIds,
                                                          ListRequestResourceIdsVisitor visitor)
            throws TagAuthException, ClientException {
        ClientAvailabilityStrategy strategy = clientAvailabilityService.getStrategy("TagClient");
        if (strategy != null) {
            boolean available = strategy.getAvailable();
            boolean failTolerance = strategy.isFailTolerance();
            // When the "TagClient" strategy reports the server unavailable and fail tolerance is
            // on, no call is made and the TagAuthException reaches listTagResource, which answers
            // from the failover cache. An unavailable server without fail tolerance is still
            // called.
            if (!available && failTolerance) {
                logger.error("doFailover server available:false, failTolerance:true.");
                throw new TagAuthException("TagServer is unavailable,go fail tolerance.");
            }
        }
        InnerListTagsByResourceIdsResponse listTagResponse = null;
        List<TagResource> allTagResources = new ArrayList<TagResource>();
        // Lists.partition gives consecutive views of resourceIds; an empty list gives no pages, so
        // no call is made and the result is empty.
        List<List<String>> partition = Lists.partition(resourceIds, DEFAULT_QUERY_PAGE_RESOURCE_ID_SIZE);
        for (List<String> resourceIdPage : partition) {
            visitor.setResourceIds(resourceIdPage);
            try {
                Callable<InnerListTagsByResourceIdsResponse> listTagsByResourceIdsResponseCallable =
                        new Callable<InnerListTagsByResourceIdsResponse>() {
                            @Override
                            public InnerListTagsByResourceIdsResponse call() throws Exception {
                                return acsClient.getAcsResponse(request);
                            }
                        };
                // With a strategy the call goes through its record method, otherwise it is called
                // directly; either way a failure on any page ends the whole fetch with a
                // TagAuthException.
                if (strategy != null) {
                    listTagResponse = strategy.record(listTagsByResourceIdsResponseCallable);
                } else {
                    listTagResponse = listTagsByResourceIdsResponseCallable.call();
                }
            } catch (Exception e) {
                logger.error("listTagResourceFormServer error, params: requestUrl={},response={}",
                        request.getSysUrl(), JSON.toJSONString(listTagResponse), e);
                throw new TagAuthException(e.getMessage(), e);
            }
            logger.debug("[RamSDKTagAuthDebugLog]after listTagResourceFormServer, params: requestUrl={}," +
                            "response={}",
                    request.getSysUrl(), JSON.toJSONString(listTagResponse));
            // A null response or a null tag list adds nothing for that page.
            if (listTagResponse != null && listTagResponse.getTagResources() != null) {
                // The check runs before adding, so the total never passes the cap: with 99,995
                // collected, a page of 6 gives 100,001 and throws.
                if (allTagResources.size() + listTagResponse.getTagResources().size() > DEFAULT_QUERY_TAG_MAX_SIZE) {
                    throw new TagAuthException("listTagResource error,allTagResources.size() > " +
                            DEFAULT_QUERY_TAG_MAX_SIZE + ", Query request:" + request.toString());
                }
                allTagResources.addAll(listTagResponse.getTagResources());
            }
        }
        return allTagResources;
    }

    public SlsLogger getSlsLogger() {
        return slsLogger;
    }

    public IAcsClient getAcsClient() {
        return acsClient;
    }

    public Ticker getTicker() {
        return ticker;
    }

    public HttpClientConfig getHttpClientConfig() {
        return httpClientConfig;
    }

    public Cache<RequestKey, FailoverCacheObj> getFailoverCache() {
        return failoverCache;
    }

    public ClientAvailabilityService getClientAvailabilityService() {
        return clientAvailabilityService;
    }

    /**
     * The next doRequest or page call uses the client set here.
     */
    public void setAcsClient(IAcsClient acsClient) {
        this.acsClient = acsClient;
    }

    public void setTicker(Ticker ticker) {
        this.ticker = ticker;
    }

    public void setHttpClientConfig(HttpClientConfig httpClientConfig) {
        this.httpClientConfig = httpClientConfig;
    }

    /**
     * Cache value wrapping the tag list for one key; an empty list means the key was fetched and
     * had no tags.
     */
    private static class FailoverCacheObj {
        private List<TagResource> tags;

        public List<TagResource> getTags() {
            return tags;
        }

        public void setTags(List<TagResource> tags) {
            this.tags = tags;
        }

        public FailoverCacheObj(List<TagResource> tags) {
            this.tags = tags;
        }
    }

    /**
     * Lets a subclass receive each page of resource IDs before the shared request is sent.
     */
    public interface ListRequestResourceIdsVisitor {
        List<String> getResourceIds();

        void setResourceIds(List<String> resourceIds);
    }
}
