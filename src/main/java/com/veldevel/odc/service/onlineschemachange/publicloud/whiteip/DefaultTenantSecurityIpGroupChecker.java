/*
 * Decides whether the tenant already has a security IP group whose name starts with a given prefix
 * and whose IP list covers every requested IP. On each check the group list is fetched again from
 * the injected supplier, logged as JSON and scanned for any one match. checkExits only reports
 * whether such a group was found.
 */
package com.veldevel.odc.service.onlineschemachange.publicloud.whiteip;

import com.veldevel.odc.common.json.JsonUtils;
import com.veldevel.odc.service.onlineschemachange.publicloud.response.SecurityIpGroupsVO;

import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Optional;
import java.util.function.Supplier;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.util.CollectionUtils;

public class DefaultTenantSecurityIpGroupChecker implements TenantSecurityIpGroupChecker {

    private final static Logger log = LoggerFactory.getLogger(DefaultTenantSecurityIpGroupChecker.class);

    private final Supplier<List<SecurityIpGroupsVO>> listTenantSecurityIpGroups;

    public DefaultTenantSecurityIpGroupChecker(Supplier<List<SecurityIpGroupsVO>> listTenantSecurityIpGroups) {
        this.listTenantSecurityIpGroups = listTenantSecurityIpGroups;
    }

    @Override
    public boolean checkExits(String groupNamePrefix, List<String> ips) {
        return getOmsIpInTenantIpGroups(groupNamePrefix, ips).isPresent();
    }

    private Optional<SecurityIpGroupsVO> getOmsIpInTenantIpGroups(String groupNamePrefix, List<String> ips) {
        Optional<SecurityIpGroupsVO> ipExistsTenant = Optional.empty();
        List<SecurityIpGroupsVO> tenantIpGroups = listTenantSecurityIpGroups.get();
        log.info("Get tenant security ip group is {}", JsonUtils.toJson(tenantIpGroups));
        if (!CollectionUtils.isEmpty(tenantIpGroups)) {
            ipExistsTenant = tenantIpGroups.stream()
                    .filter(t -> t.getSecurityIpGroupName() != null &&
                            t.getSecurityIpGroupName().startsWith(groupNamePrefix) &&
                            t.getSecurityIps() != null &&
                            new HashSet<>(Arrays.asList(t.getSecurityIps().split(","))).containsAll(ips))
                    .findAny();
        }
        return ipExistsTenant;

    }
}
