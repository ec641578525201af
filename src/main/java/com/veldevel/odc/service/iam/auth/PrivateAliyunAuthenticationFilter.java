/*
 * Turns the account service's ticket into a logged-in User once per request. authenticate resolves
 * the account and creates or updates the user, loads its organization, initializes that
 * organization's permissions and roles and adds resources, then runs a RAM check for SUB and STS
 * accounts. Each step uses the result of the one before. doFilterInternal puts the user into the
 * security context as a pre-authenticated token and continues the chain. If any step throws, it
 * clears the context and lets CustomAuthenticationFailureHandler write the 401 instead.
 */
package com.veldevel.odc.service.iam.auth;

import com.veldevel.odc.core.shared.constant.ResourceType;
import com.veldevel.odc.core.shared.exception.AccessDeniedException;
import com.veldevel.odc.core.shared.exception.NotFoundException;
import com.veldevel.odc.metadb.iam.OrganizationEntity;
import com.veldevel.odc.metadb.iam.OrganizationRepository;
import com.veldevel.odc.service.iam.ApsaraPermissionService;
import com.veldevel.odc.service.iam.PrivateAliyunUserDetailService;
import com.veldevel.odc.service.iam.RamCheckService;
import com.veldevel.odc.service.iam.model.AasAccountInfoDto;
import com.veldevel.odc.service.iam.model.AasAccountInfoDto.AccountStructureEnum;
import com.veldevel.odc.service.iam.model.RamCheckReq;
import com.veldevel.odc.service.iam.model.RamCheckResult;
import com.veldevel.odc.service.iam.model.User;

import java.io.IOException;

import javax.servlet.FilterChain;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.security.authentication.BadCredentialsException;
import org.springframework.security.core.context.SecurityContextHolder;
import org.springframework.security.web.authentication.preauth.PreAuthenticatedAuthenticationToken;
import org.springframework.web.filter.OncePerRequestFilter;

/**
 * Logs a request in by the account service's ticket of its cookie: the account becomes a user
 * (with its organization, roles and permissions), a SUB or STS account also gets the permissions
 * that RAM grants it, and the user is the principal of the request. Any failure is answered by the
 * failure handler (401).
 */
public class PrivateAliyunAuthenticationFilter extends OncePerRequestFilter {
    private static final Logger log = LoggerFactory.getLogger(PrivateAliyunAuthenticationFilter.class);
    private final PrivateAliyunUserDetailService userDetailService;
    private final ApsaraPermissionService permissionService;
    private final RamCheckService ramCheckService;
    private final OrganizationRepository organizationRepository;
    /**
     * This filter calls the failure handler itself, because OncePerRequestFilter has no failure
     * handling of its own.
     */
    private final CustomAuthenticationFailureHandler failureHandler;

    public PrivateAliyunAuthenticationFilter(PrivateAliyunUserDetailService userDetailService,
            ApsaraPermissionService permissionService, RamCheckService ramCheckService,
            OrganizationRepository organizationRepository, CustomAuthenticationFailureHandler failureHandler) {
        this.userDetailService = userDetailService;
        this.permissionService = permissionService;
        this.ramCheckService = ramCheckService;
        this.organizationRepository = organizationRepository;
        this.failureHandler = failureHandler;
    }

    @Override
    protected void doFilterInternal(HttpServletRequest request, HttpServletResponse response, FilterChain chain)
            throws ServletException, IOException {
        User user;
        try {
            user = authenticate(request);
        } catch (Exception e) {
            log.warn("Ticket login failed, uri={}, reason={}", request.getRequestURI(), e.getMessage());
            // Cleared so that no principal already on this thread survives the failed login.
            SecurityContextHolder.clearContext();
            failureHandler.onAuthenticationFailure(request, response, new BadCredentialsException(e.getMessage()));
            // Returning without chain.doFilter ends the request with the 401.
            return;
        }
        // The credentials are null because the ticket has already been checked; the authorities
        // come from the user.
        SecurityContextHolder.getContext()
                .setAuthentication(new PreAuthenticatedAuthenticationToken(user, null, user.getAuthorities()));
        chain.doFilter(request, response);
    }

    private User authenticate(HttpServletRequest request) throws Exception {
        AasAccountInfoDto accountInfo = userDetailService.getAccountInfo(request);
        User user = userDetailService.createOrUpdateUser(accountInfo);
        // The organization must exist; a user whose organization id finds no row fails the login
        // with NotFoundException, which is answered as a 401.
        OrganizationEntity organization = organizationRepository.findById(user.getOrganizationId())
                .orElseThrow(() -> new NotFoundException(ResourceType.ODC_ORGANIZATION, "id",
                        user.getOrganizationId()));
        // These calls run on every request and before the RAM check, so they happen even for
        // accounts that RAM then denies.
        permissionService.initPermissionAndRoleOfOrg(organization.getId(), organization.getName());
        permissionService.addResourceIfNecessary(organization.getId(), user.getId(), accountInfo);
        // Only SUB and STS accounts go to RAM; any other account structure returns without RAM
        // permissions set.
        if (AccountStructureEnum.SUB == accountInfo.getAccountStructure()
                || AccountStructureEnum.STS == accountInfo.getAccountStructure()) {
            RamCheckResult result = ramCheckService.check(
                    new RamCheckReq(accountInfo.getAliyunPK(), accountInfo.getParentPk(), organization.getId()));
            // A denial throws, and doFilterInternal turns that into a 401.
            if (!result.isPermitted()) {
                throw new AccessDeniedException("RAM does not permit account " + accountInfo.getAliyunUserName());
            }
            // The permissions RAM grants are stored on the user and so reach the security context
            // with it.
            user.setRamPermissions(result.getPermissions());
        }
        return user;
    }
}
