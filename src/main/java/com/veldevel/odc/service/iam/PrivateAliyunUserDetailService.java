/*
 * Turns an AAS login ticket into a local user record. getAccountInfo reads the ticket cookie,
 * exchanges it through the ACS client for session JSON, rejects empty or error payloads and maps
 * the rest to AasAccountInfoDto. createOrUpdateUser takes that DTO and returns the user already
 * stored under the same account name. If there is none, it runs one transaction that picks or
 * creates an organization by site origin and saves a new user with a random BCrypt password. It
 * then copies the password and connections from an older record with the same PK, and seeds role
 * resources from YAML files.
 */
package com.veldevel.odc.service.iam;

import com.aliyuncs.IAcsClient;
import com.aliyuncs.aas.model.v20150701.GetSessionInfoByTicketRequest;
import com.aliyuncs.aas.model.v20150701.GetSessionInfoByTicketResponse;
import com.aliyuncs.exceptions.ClientException;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.veldevel.odc.common.security.PasswordUtils;
import com.veldevel.odc.common.util.StringUtils;
import com.veldevel.odc.core.authority.util.SkipAuthorize;
import com.veldevel.odc.core.migrate.resource.ResourceInitializer;
import com.veldevel.odc.core.migrate.resource.model.ResourceConfig;
import com.veldevel.odc.core.shared.PreConditions;
import com.veldevel.odc.core.shared.constant.Cipher;
import com.veldevel.odc.core.shared.constant.ErrorCodes;
import com.veldevel.odc.core.shared.constant.UserType;
import com.veldevel.odc.core.shared.exception.ExternalServiceError;
import com.veldevel.odc.core.shared.exception.VerifyException;
import com.veldevel.odc.metadb.iam.OrganizationEntity;
import com.veldevel.odc.metadb.iam.OrganizationRepository;
import com.veldevel.odc.metadb.iam.RoleEntity;
import com.veldevel.odc.metadb.iam.RoleRepository;
import com.veldevel.odc.metadb.iam.UserEntity;
import com.veldevel.odc.metadb.iam.UserInfoDAO;
import com.veldevel.odc.metadb.iam.UserRepository;
import com.veldevel.odc.metadb.iam.UserRoleEntity;
import com.veldevel.odc.metadb.iam.UserRoleRepository;
import com.veldevel.odc.migrate.ApsaraIgnoreResourceIdHandle;
import com.veldevel.odc.migrate.PrivateConnectionMigrator;
import com.veldevel.odc.service.common.migrate.DefaultValueEncoderFactory;
import com.veldevel.odc.service.common.migrate.DefaultValueGeneratorFactory;
import com.veldevel.odc.service.common.migrate.IgnoreResourceIdHandle;
import com.veldevel.odc.service.common.util.WebRequestUtils;
import com.veldevel.odc.service.iam.model.AasAccountInfoDto;
import com.veldevel.odc.service.iam.model.AasProperties;
import com.veldevel.odc.service.iam.model.ApsaraConstants;
import com.veldevel.odc.service.iam.model.ApsaraOrganization;
import com.veldevel.odc.service.iam.model.OamRole;
import com.veldevel.odc.service.iam.model.Organization;
import com.veldevel.odc.service.iam.model.RamProperties;
import com.veldevel.odc.service.iam.model.User;
import com.veldevel.odc.service.iam.model.UserInfo;

import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Optional;

import javax.servlet.http.HttpServletRequest;
import javax.sql.DataSource;

import lombok.NonNull;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.annotation.Profile;
import org.springframework.security.crypto.bcrypt.BCryptPasswordEncoder;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

/**
 * The bean only exists when the privateAliyun Spring profile is active.
 */
@Service
@Profile("privateAliyun")
@SkipAuthorize("odc internal usage")
public class PrivateAliyunUserDetailService {
    private static final Logger log = LoggerFactory.getLogger(PrivateAliyunUserDetailService.class);
    /**
     * Used only to read the session JSON into AasAccountInfoDto.
     */
    private final ObjectMapper mapper = new ObjectMapper();
    /**
     * Hashes the random password of each new user, which matches the Cipher.BCRYPT marker set on
     * the entity.
     */
    private final BCryptPasswordEncoder encoder = new BCryptPasswordEncoder();

    @Autowired
    public AasProperties aasProperties;

    @Autowired
    public RamProperties ramProperties;

    @Autowired
    private UserRepository userRepository;

    @Autowired
    private RoleRepository roleRepository;

    @Autowired
    private UserRoleRepository userRoleRepository;

    @Autowired
    private OrganizationService organizationService;

    @Autowired
    private OrganizationRepository organizationRepository;

    @Autowired
    private ApsaraPermissionService permissionService;

    @Autowired
    private OamService oamService;

    @Autowired
    private UserInfoDAO userInfoDAO;

    @Autowired
    private PrivateConnectionMigrator connectionMigrator;

    @Autowired
    private DataSource dataSource;

    /**
     * Used only to exchange the login ticket for session info.
     */
    @Autowired
    private IAcsClient aasClient;


    /**
     * Errors reach the caller in three ways: an AAS call failure arrives as ExternalServiceError,
     * an empty or error-shaped payload throws VerifyException, and JSON that Jackson cannot bind
     * to the DTO throws from readValue.
     */
    public AasAccountInfoDto getAccountInfo(HttpServletRequest request) throws Exception {
        String accountInfoJson = getAccountInfoJson(request);
        if (StringUtils.isEmpty(accountInfoJson) || !isAccountInfoValid(accountInfoJson)) {
            // The raw payload goes into the message so that a rejected response can be seen in the
            // error.
            throw new VerifyException(String.format("accountInfo %s is empty or invalid", accountInfoJson));
        }
        return mapper.readValue(accountInfoJson, AasAccountInfoDto.class);
    }

    /**
     * rollbackFor Exception makes checked exceptions roll back as well, whereas Spring rolls back
     * only on unchecked ones by default.
     */
    @Transactional(rollbackFor = Exception.class)
    public User createOrUpdateUser(AasAccountInfoDto userInfo) {
        PreConditions.notNull(userInfo, "userInfo");
        // The lookup uses the same aliyunUserName that initializeUser stores as the account name,
        // so a second login returns here without touching the organization, roles or resources.
        Optional<UserEntity> userEntityOptional = userRepository.findByAccountName(userInfo.getAliyunUserName());
        if (userEntityOptional.isPresent()) {
            return new User(userEntityOptional.get());
        }
        log.info("Create user and organization, userAliyunID={}", userInfo.getAliyunUserName());
        // The organization is resolved first because the new user row needs its id.
        ApsaraOrganization apsaraOrganization = createOrganizationIfNecessary(userInfo);
        UserEntity entity = initializeUser(userInfo, apsaraOrganization.getOrganizationEntity().getId());
        // Flushing assigns the generated id now, which the password update, the connection
        // migration and the resource variables below all use.
        userRepository.saveAndFlush(entity);
        // The older record is found by the AAS PK, not by account name. When it exists, its stored
        // password replaces the random one and its connections move from the old user id to the
        // new one under the new organization.
        UserInfo oldUser = userInfoDAO.detail(userInfo.getAliyunPK());
        if (oldUser != null) {
            log.info("Old user logs in and migrate connection, userAliyunID={}", userInfo.getAliyunID());
            entity.setPassword(oldUser.getPassword());
            userRepository.updatePassword(entity);
            connectionMigrator.migrate(oldUser.getId(), entity.getId(),
                    apsaraOrganization.getOrganizationEntity().getId());
        }
        // Initialization failures are only logged, so the user row and any migration still commit
        // even if role seeding fails.
        try {
            ResourceInitializer initializer =
                    new ResourceInitializer(getResourceConfig(entity.getId(), userInfo, apsaraOrganization.getNewCreate(),
                            apsaraOrganization.getOrganizationEntity().getId()));
            initializer.init();
        } catch (Exception e) {
            log.warn("Resource initialize failed, userId={}, organizationId={}", entity.getId(),
                    apsaraOrganization.getOrganizationEntity().getId(), e);
        }
        return new User(entity);
    }

    /**
     * Builds the seed run for one user. ORGANIZATION_ID and CREATOR_ID become variables for the
     * YAML files, and the files run in insertion order. For example, a newly created organization
     * with a primary user-site account yields migrate/apsara, migrate/common, the V_3_2_0_5 role
     * file and then the apsara admin binding.
     */
    private ResourceConfig getResourceConfig(Long userId, @NonNull AasAccountInfoDto userInfo, Boolean newCreate, Long orgId) {
        Map<String, Object> parameters = new HashMap<>();
        parameters.putIfAbsent("ORGANIZATION_ID", orgId);
        parameters.putIfAbsent("CREATOR_ID", userId);

        List<String> resourceLocations = new LinkedList<>();
        // newCreate is true only when createOrganizationIfNecessary has just created the
        // organization, so the organization-wide seeds run once per organization.
        if (newCreate) {
            resourceLocations.add("migrate/apsara");
            resourceLocations.add("migrate/common");
        }
        // The role definitions file is added on every call, including for an existing
        // organization.
        resourceLocations.add("migrate/apsara/V_3_2_0_5__iam_role.yaml");

        // For ops-site users the role comes from the OAM service for this PK. UNKNOWN removes the
        // binding, and any other role either rebinds the existing relation or adds a binding file.
        if (AasAccountInfoDto.UserOrigin.APSARA_OPS_SITE.equals(userInfo.getOrigin())) {
            OamRole oamRole = oamService.getRoleName(userInfo.getAliyunPK());
            List<UserRoleEntity> existingRelation = userRoleRepository.findByUserId(userId);
            if (oamRole.equals(OamRole.UNKNOWN)) { // not authorized, delete odc role
                log.info("Ops site user has no odc role, user={}", userInfo.getAliyunID());
                // Only the first existing relation of the user is considered.
                if (existingRelation.size() != 0) {
                    userRoleRepository.deleteByRoleId(existingRelation.get(0).getRoleId());
                }
            } else {
                Optional<RoleEntity> roleOptional = roleRepository.findByNameAndOrganizationId(oamRole.getOdcRole(), orgId);
                // An existing relation is pointed at the role with the OAM role name in this
                // organization. Only users with no relation get a binding file.
                if (existingRelation.size() != 0) {
                    userRoleRepository.updateRoleIdById(existingRelation.get(0).getId(), roleOptional.get().getId());
                } else {
                    switch (oamRole.getOdcRole()) {
                        case ApsaraConstants.APSARA_ADMIN: {
                            resourceLocations.add("init-config/runtime/apsara/iam_user_apsara_admin.yaml");
                            break;
                        }
                        case ApsaraConstants.PUBLIC_CONNECTION: {
                            resourceLocations.add("init-config/runtime/apsara/iam_user_public_connection.yaml");
                            break;
                        }
                        case ApsaraConstants.PUBLIC_CONNECTION_READONLY: {
                            resourceLocations.add("init-config/runtime/apsara/iam_user_public_connection_readonly.yaml");
                            break;
                        }
                        // A role name outside these three constants adds no binding file.
                        default:
                            break;
                    }
                }
                log.info("After oam, role has bound to user, user={}, role={}", userInfo.getAliyunID(), oamRole.getOdcRole());
            }
        } else if (AasAccountInfoDto.UserOrigin.APSARA_USER_SITE.equals(userInfo.getOrigin())
                && AasAccountInfoDto.AccountStructureEnum.PRIMARY.equals(userInfo.getAccountStructure())) {
            // Primary user-site accounts become apsara admins. Sub and STS accounts get no binding
            // file in this method.
            resourceLocations.add("init-config/runtime/apsara/iam_user_apsara_admin.yaml");
        }

        // Both the ignore-id handle and the initializer work against the raw DataSource, and the
        // handle is scoped to orgId.
        return ResourceConfig.builder()
                .dataSource(dataSource)
                .valueEncoderFactory(new DefaultValueEncoderFactory())
                .valueGeneratorFactory(new DefaultValueGeneratorFactory())
                .variables(parameters)
                .handle(new ApsaraIgnoreResourceIdHandle(new IgnoreResourceIdHandle(), dataSource, orgId))
                .resourceLocations(resourceLocations).build();
    }

    /**
     * Returns the organization together with a flag that is true only when it was created in this
     * call. Every ops-site user shares the single organization named OPS_ORG_NAME.
     */
    private ApsaraOrganization createOrganizationIfNecessary(AasAccountInfoDto userInfo) {
        if (AasAccountInfoDto.UserOrigin.APSARA_OPS_SITE.equals(userInfo.getOrigin())) {
            Optional<OrganizationEntity> opsOrg = organizationRepository.findByName(ApsaraConstants.OPS_ORG_NAME);
            if (!opsOrg.isPresent()) {
                log.info("Create organization for ops site user, userAliyunID={}", userInfo.getAliyunID());
                Organization organization = new Organization();
                organization.setName(ApsaraConstants.OPS_ORG_NAME);
                organization.setDescription("Default organization for Apsara Ops Site User");
                organization.setBuiltin(false);
                Organization result = organizationService.create(organization);
                return new ApsaraOrganization(result.toEntity(), true);
            }
            return new ApsaraOrganization(opsOrg.get(), false);
        } // 不区分用户与RAM子用户
        else if (AasAccountInfoDto.UserOrigin.APSARA_USER_SITE.equals(userInfo.getOrigin())) {
            Optional<OrganizationEntity> primaryOrg = Optional.empty();
            Organization organization = new Organization();
            // A primary account owns an organization named after its own PK. For example, PK 123
            // gives USER_ORG_NAME_PREFIX followed by _123.
            if (userInfo.getAccountStructure().equals(AasAccountInfoDto.AccountStructureEnum.PRIMARY)) {
                String orgName = String.format("%s_%s", ApsaraConstants.USER_ORG_NAME_PREFIX, userInfo.getAliyunPK());
                primaryOrg = organizationRepository.findByName(orgName);
                organization.setName(orgName);
            }
            // Sub and STS accounts are named by parentPk, so a child of PK 123 resolves to the
            // same organization as its primary account.
            if (userInfo.getAccountStructure().equals(AasAccountInfoDto.AccountStructureEnum.SUB) ||
                    userInfo.getAccountStructure().equals(AasAccountInfoDto.AccountStructureEnum.STS)) {
                String orgName = String.format("%s_%s", ApsaraConstants.USER_ORG_NAME_PREFIX, userInfo.getParentPk());
                primaryOrg = organizationRepository.findByName(orgName);
                organization.setName(orgName);
            }

            // When no organization with the computed name exists, one is created with that name
            // and flagged as new.
            if (!primaryOrg.isPresent()) {
                log.info("Create organization , organization name={}", organization.getName());
                organization.setDescription("Default organization for Apsara User Site");
                organization.setBuiltin(false);
                Organization result = organizationService.create(organization);
                return new ApsaraOrganization(result.toEntity(), true);
            }
            return new ApsaraOrganization(primaryOrg.get(), false);
        } else {
            // This is thrown before anything is saved, so the transaction rolls back with nothing
            // written.
            throw new ExternalServiceError(ErrorCodes.ExternalAasServiceError,
                    String.format("Unknown user origin, origin %s", userInfo.getOrigin()));
        }
    }

    /**
     * STS sessions are named by their role name and all other accounts by aliyunID. The account
     * name is always aliyunUserName, which keeps the lookup in createOrUpdateUser working.
     */
    private UserEntity initializeUser(AasAccountInfoDto user, Long orgId) {
        UserEntity entity = new UserEntity();
        entity.setType(UserType.USER);
        if (AasAccountInfoDto.AccountStructureEnum.STS.equals(user.getAccountStructure())) {
            entity.setName(user.getRoleName());
        } else {
            entity.setName(user.getAliyunID());
        }
        entity.setAccountName(user.getAliyunUserName());
        // The password is random and hashed, so it is unknown to anyone unless an older record's
        // hash later overwrites it.
        entity.setPassword(encoder.encode(PasswordUtils.random()));
        entity.setEnabled(true);
        entity.setCipher(Cipher.BCRYPT);
        entity.setActive(true);
        entity.setCreatorId(1L);
        entity.setBuiltIn(false);
        entity.setOrganizationId(orgId);
        entity.setDescription("Auto generated when login from Aliyun AAS system");
        return entity;
    }

    /**
     * Reads the ticket cookie and calls GetSessionInfoByTicket with the fixed source string,
     * returning the session info unparsed. Every failure is logged and rethrown as
     * ExternalServiceError with the original exception as cause; client exceptions also log their
     * error code and message.
     */
    private String getAccountInfoJson(HttpServletRequest request) {
        String ticket = WebRequestUtils.getCookieValue(request, ApsaraConstants.ALIYUNID_TICKET_COOKIE_NAME);
        String requestId = "";
        try {
            GetSessionInfoByTicketRequest acsRequest = new GetSessionInfoByTicketRequest();
            acsRequest.setTicket(ticket);
            acsRequest.setSource("oceanbase-odc");
            GetSessionInfoByTicketResponse acsResponse = aasClient.getAcsResponse(acsRequest);
            String sessionInfo = acsResponse.getSessionInfo();
            requestId = acsResponse.getRequestId();
            log.info("Get account info: result={}", sessionInfo);
            return sessionInfo;
        } catch (Exception e) {
            if (e instanceof ClientException) {
                log.warn("Unexpected client exception while loading aas info, requestId={}, errorCode={}, errrInfo={}", requestId, ((ClientException) e).getErrCode(), ((ClientException) e).getErrMsg());
            } else {
                log.warn("Unexpected exception while loading account info from aas server , requestId={}, error={}", requestId, e);
            }
            throw new ExternalServiceError(ErrorCodes.ExternalAasServiceError, e.getMessage(), e);
        }
    }

    /**
     * The check is only a shape test, not a parse. For example, "{\"errorMsg\":\"x\"}" fails on
     * the errorMsg substring, "[ ]" fails for not starting with a brace, and an empty string fails
     * outright.
     */
    private boolean isAccountInfoValid(String accountInfo) {
        return !StringUtils.isEmpty(accountInfo) && accountInfo.startsWith("{") && !accountInfo.contains("errorMsg");
    }
}
