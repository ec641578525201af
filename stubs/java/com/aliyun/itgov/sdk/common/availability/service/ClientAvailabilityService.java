// Stand-in for the itgov SDK, which no registry serves.
package com.aliyun.itgov.sdk.common.availability.service;

import com.aliyun.itgov.sdk.common.availability.strategy.ClientAvailabilityStrategy;

import java.util.Map;

import lombok.AllArgsConstructor;

@AllArgsConstructor
public class ClientAvailabilityService {
    private final Map<String, ClientAvailabilityStrategy> strategies;

    public ClientAvailabilityStrategy getStrategy(String clientName) {
        return strategies.get(clientName);
    }
}
