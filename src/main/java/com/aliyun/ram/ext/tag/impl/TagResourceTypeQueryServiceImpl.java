/*
 * Looks up, per region, which resource types support RAM tag authorization, caching each region's
 * full list in a Guava loading cache keyed by region ID. On a miss the loader pages through the
 * server listing and indexes the models by a product@resourceType key. After the refresh interval,
 * reload fetches the list again and keeps the old map when the new fetch is empty or fails with a
 * ClientException. querySupportRamTagResourceTypes reads the region's map and returns the matching
 * model or null.
 */
package com.aliyun.ram.ext.tag.impl;

import com.alibaba.fastjson.JSON;
import com.aliyun.itgov.sdk.common.availability.service.ClientAvailabilityService;
import com.aliyun.itgov.sdk.common.availability.statistic.ClientStatistic;
import com.aliyun.itgov.sdk.common.availability.strategy.ClientAvailabilityStrategy;
import com.aliyun.itgov.sdk.common.log.service.SlsLogger;
import com.aliyun.ram.ext.tag.TagAuthBuilder;
import com.aliyun.ram.ext.tag.exception.TagAuthException;
import com.aliyun.ram.ext.tag.service.TagResourceTypeQueryService;
import com.aliyun.ram.ext.tag.util.AcsClientHelper;
import com.aliyuncs.IAcsClient;
import com.aliyuncs.exceptions.ClientException;
import com.aliyuncs.http.HttpClientConfig;
import com.aliyuncs.tag_inner.model.v20181109.ListSupportRamTagResourceTypesRequest;
import com.aliyuncs.tag_inner.model.v20181109.ListSupportRamTagResourceTypesResponse;
import com.aliyuncs.tag_inner.model.v20181109.ListSupportRamTagResourceTypesResponse.RamTagResourceTypesModel;
import com.google.common.base.Ticker;
import com.google.common.cache.CacheBuilder;
import com.google.common.cache.CacheLoader;
import com.google.common.cache.LoadingCache;
import com.google.common.util.concurrent.Futures;
import com.google.common.util.concurrent.ListenableFuture;

import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.TimeUnit;

import org.apache.commons.lang.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class TagResourceTypeQueryServiceImpl implements TagResourceTypeQueryService {
    private static final Logger logger = LoggerFactory.getLogger(TagResourceTypeQueryServiceImpl.class);

    /**
     * Joins product and resource type into one map key.
     */
    public static final String CACHE_KEY_DELIMITER = "@";

    private final SlsLogger slsLogger;

    private final LoadingCache<String, Map<String, RamTagResourceTypesModel>> cache;

    private IAcsClient acsClient;

    private HttpClientConfig httpClientConfig;

    private ClientAvailabilityService clientAvailabilityService;

    public IAcsClient getAcsClient() {
        return acsClient;
    }

    public void setAcsClient(IAcsClient acsClient) {
        this.acsClient = acsClient;
    }

    /**
     * Builds the map key for a model from the RAM product and RAM resource type, falling back to
     * the tag product and tag resource type when those are empty. For a model with an empty RAM
     * product, tag product "prod" and RAM resource type "type", the key is "prod@type".
     */
    static String getTagResCacheKey(RamTagResourceTypesModel tagResourceType) {
        String product = StringUtils.isEmpty(tagResourceType.getRamProduct()) ? tagResourceType.getTagProduct()
                : tagResourceType.getRamProduct();
        String resourceType = StringUtils.isEmpty(tagResourceType.getRamResourceType())
                ? tagResourceType.getTagResourceType()
                : tagResourceType.getRamResourceType();
        return getTagResCacheKey(product, resourceType);
    }

    /**
     * Lookups use this same form, so a query matches a model only when its product and type equal
     * the ones chosen above; a null part becomes the text "null" in the key.
     */
    static String getTagResCacheKey(String product, String resourceType) {
        return product + CACHE_KEY_DELIMITER + resourceType;
    }


    public TagResourceTypeQueryServiceImpl(TagAuthBuilder tagAuthBuilder) {
        slsLogger = tagAuthBuilder.getSlsLoggerFactory().getLogger(TagResourceTypeQueryServiceImpl.class);
        clientAvailabilityService = tagAuthBuilder.getClientAvailabilityService();
        httpClientConfig = tagAuthBuilder.getHttpClientConfig();
        this.acsClient = AcsClientHelper.buildAcsClient(tagAuthBuilder);

        Ticker ticker = tagAuthBuilder.getTicker();
        if (ticker == null) {
            ticker = Ticker.systemTicker();
        }

        // Entries expire after the timeout and become due for refresh after the refresh interval;
        // Guava triggers a refresh on the next get for that region after the interval.
        cache = CacheBuilder.newBuilder()
                .expireAfterWrite(tagAuthBuilder.getTagResTypeCacheTimeoutMs(), TimeUnit.MILLISECONDS)
                .refreshAfterWrite(tagAuthBuilder.getTagResTypeCacheRefreshMs(), TimeUnit.MILLISECONDS)
                .ticker(ticker).maximumSize(tagAuthBuilder.getTagResTypeCacheMaxSize()).
                        build(new CacheLoader<String, Map<String, RamTagResourceTypesModel>>() {
                            @Override
                            public Map<String, RamTagResourceTypesModel> load(String regionId) throws Exception {
                                List<RamTagResourceTypesModel> tagResourceTypes = null;

                                Map<String, RamTagResourceTypesModel> ans = new HashMap<String, RamTagResourceTypesModel>();

                                tagResourceTypes = listSupportRamTagResourceTypes(regionId);

                                if (tagResourceTypes != null && !tagResourceTypes.isEmpty()) {
                                    for (RamTagResourceTypesModel resourceType : tagResourceTypes) {
                                        ans.put(getTagResCacheKey(resourceType), resourceType);
                                    }
                                }

                                return ans;
                            }

                            @Override
                            public ListenableFuture<Map<String, RamTagResourceTypesModel>> reload
                                    (String regionId, Map<String, RamTagResourceTypesModel> oldValue) throws
                                    Exception {
                                Map<String, RamTagResourceTypesModel> ansMap = Collections.emptyMap();
                                try {
                                    ansMap = load(regionId);
                                } catch (ClientException e) {
                                    logger.error("reload listSupportRamTagResourceTypes error:{}", e.getMessage(), e);
                                    slsLogger.error(MessageFormat.format("reload listSupportRamTagResourceTypes error:{0}", e.getMessage()), e);
                                }

                                if (ansMap.isEmpty()) {
                                    ansMap = oldValue;
                                    logger.error("listSupportRamTagResourceTypes error,reload key:{} failed,use " +
                                            "oldValue.", regionId);
                                }

                                return Futures.immediateFuture(ansMap);
                            }
                        });
    }

    /**
     * Pages through the listing with nextToken until the server returns no models or no token,
     * collecting all models in order.
     */
    public List<RamTagResourceTypesModel> listSupportRamTagResourceTypes(String regionId) throws ClientException,
            TagAuthException {
        ArrayList<RamTagResourceTypesModel> resourceTypesModels = new ArrayList<RamTagResourceTypesModel>();
        ListSupportRamTagResourceTypesRequest request = new ListSupportRamTagResourceTypesRequest();
        request.setSysRegionId(regionId);
        HashSet<String> nextTokenSet = new HashSet<String>();
        while (true) {
            ListSupportRamTagResourceTypesResponse acsResponse = acsClient.getAcsResponse(request);

            String resJson = JSON.toJSONString(acsResponse);
            logger.debug("[RamSDKTagAuthDebugLog]after listSupportRamTagResourceTypes, params: regionId={}," +
                    "response={}", regionId, resJson);
            slsLogger.info(MessageFormat.format("[RamSDKTagAuthLog]after listSupportRamTagResourceTypes, " +
                    "params: regionId={0}," +
                    "response={1}", regionId, resJson));

            // A null or empty page ends paging; models from earlier pages are still returned.
            if (acsResponse == null || acsResponse.getRamTagResourceTypesModels() == null || acsResponse
                    .getRamTagResourceTypesModels().isEmpty()) {
                logger.warn("query error,getRamTagResourceTypesModels is null or empty,nextToken is:{}.",
                        request.getNextToken());
                break;
            }

            resourceTypesModels.addAll(acsResponse.getRamTagResourceTypesModels());
            if (StringUtils.isEmpty(acsResponse.getNextToken())) {
                break;
            }
            // A token seen before would make the loop ask for the same page forever, so a repeat
            // throws. Tokens are recorded after use: the tokens t1, t2, t1 fail on the third
            // response.
            if (nextTokenSet.contains(acsResponse.getNextToken())) {
                logger.error("nextToken error,nextToken Repeat:{}.", acsResponse.getNextToken());
                throw new TagAuthException("nextToken error,nextToken Repeat:" + acsResponse.getNextToken());
            }
            request.setNextToken(acsResponse.getNextToken());
            nextTokenSet.add(acsResponse.getNextToken());
        }

        // An empty result is only logged; it is still returned and, through the loader, cached as
        // an empty map.
        if (resourceTypesModels.isEmpty()) {
            logger.error("listSupportRamTagResourceTypes is empty,regionId:{}", regionId);
        }
        // Logs the current statistics of the "TagClient" strategy after each listing; this does
        // not change the result.
        if (clientAvailabilityService != null) {
            ClientAvailabilityStrategy strategy =
                    clientAvailabilityService.getStrategy("TagClient");
            if (strategy != null) {
                ClientStatistic clientStatistic = strategy.show();
                slsLogger.info(MessageFormat.format("[RamSDKTagAuthLog]tag client query statistic:{0}", clientStatistic));
            }
        }

        return resourceTypesModels;
    }

    @Override
    public RamTagResourceTypesModel querySupportRamTagResourceTypes(String regionId, String resourceType,
                                                                    String product) throws
            TagAuthException {
        try {
            // cache.get loads the region on first use and blocks until the load is done; a loader
            // failure arrives as an ExecutionException and is rethrown as a TagAuthException.
            Map<String, RamTagResourceTypesModel> resourceTypeMap = cache.get(regionId);
            String cacheKey = getTagResCacheKey(product, resourceType);
            // A product and type pair missing from the region's map returns null rather than
            // throwing, so callers must read null as not supported.
            if (resourceTypeMap == null || !resourceTypeMap.containsKey(cacheKey)) {
                return null;
            }

            return resourceTypeMap.get(cacheKey);
        } catch (ExecutionException e) {
            logger.error("querySupportRamTagResourceTypes error,regionId:{},resourceType:{},product:{}", regionId,
                    resourceType, product, e);
            slsLogger.error(MessageFormat.format("querySupportRamTagResourceTypes error,regionId:{0}," +
                    "resourceType:{1},product:{2}", regionId, resourceType, product), e);
            throw new TagAuthException(e.getMessage(), e);
        }
    }
}
