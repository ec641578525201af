/*
 * Contract for checking whether a tenant IP group with the given name prefix holds every given IP.
 */
package com.veldevel.odc.service.onlineschemachange.publicloud.whiteip;

import java.util.List;

public interface TenantSecurityIpGroupChecker {
    boolean checkExits(String groupNamePrefix, List<String> ips);
}
