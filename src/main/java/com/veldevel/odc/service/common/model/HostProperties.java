/*
 * Spring sets port from server.port, defaulting to 8989. init then reads the local host name and
 * address once, after construction; until it runs, both are null.
 */
package com.veldevel.odc.service.common.model;

import java.net.InetAddress;
import java.net.UnknownHostException;

import javax.annotation.PostConstruct;

import lombok.Data;

import org.springframework.beans.factory.annotation.Value;
import org.springframework.stereotype.Component;

/**
 * This machine's host name, address and server port; the host comes from the system.
 */
@Data
@Component
public class HostProperties {
    private String hostName;
    private String hostIp;
    @Value("${server.port:8989}")
    private Integer port;

    @PostConstruct
    public void init() throws UnknownHostException {
        // Throws UnknownHostException when the local host name cannot be resolved, which makes
        // creating the bean fail.
        InetAddress localHost = InetAddress.getLocalHost();
        this.hostName = localHost.getHostName();
        this.hostIp = localHost.getHostAddress();
    }
}
