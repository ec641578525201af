/*
 * Turns a pre-authenticated public cloud caller into the security principal `User`, and creates
 * the caller's user on first sight. `loadUserDetails` looks up the caller uid as an account name
 * and returns early when a row exists. Otherwise it finds or creates the organization for the
 * caller's customer id and saves a new enabled user with a random bcrypt password. It publishes
 * the first-login event only after that save. The organization lookup must come first, because the
 * user row needs its id.
 */
package com.veldevel.odc.service.iam.auth;

import com.veldevel.odc.common.security.PasswordUtils;
import com.veldevel.odc.core.authority.util.SkipAuthorize;
import com.veldevel.odc.core.shared.constant.Cipher;
import com.veldevel.odc.core.shared.constant.UserType;
import com.veldevel.odc.integration.ocp.model.PublicAlibabaCloudRequest;
import com.veldevel.odc.metadb.iam.OrganizationEntity;
import com.veldevel.odc.metadb.iam.OrganizationRepository;
import com.veldevel.odc.metadb.iam.UserEntity;
import com.veldevel.odc.metadb.iam.UserRepository;
import com.veldevel.odc.service.automation.AutomationService;
import com.veldevel.odc.service.automation.model.TriggerEvent;
import com.veldevel.odc.service.automation.model.UserRequest;
import com.veldevel.odc.service.iam.OrganizationService;
import com.veldevel.odc.service.iam.model.Organization;
import com.veldevel.odc.service.iam.model.User;

import java.util.Optional;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.annotation.Profile;
import org.springframework.security.core.userdetails.AuthenticationUserDetailsService;
import org.springframework.security.core.userdetails.UserDetails;
import org.springframework.security.crypto.bcrypt.BCryptPasswordEncoder;
import org.springframework.security.web.authentication.preauth.PreAuthenticatedAuthenticationToken;
import org.springframework.stereotype.Service;

/**
 * The user of a public cloud caller: account name = caller uid, in the organization of its customer
 * id. Both are created on the caller's first call, which also publishes the first-login event.
 */
@Service
@Profile("publicAliyun")
@SkipAuthorize("odc internal usage")
public class PublicAlibabaCloudUserDetailsService
        implements AuthenticationUserDetailsService<PreAuthenticatedAuthenticationToken> {

    private static final Logger log = LoggerFactory.getLogger(PublicAlibabaCloudUserDetailsService.class);
    /**
     * Event name of the `TriggerEvent` published each time this service creates a user.
     */
    public static final String FIRST_TIME_LOGIN_EVENT = "PublicAliyunFirstTimeLogin";

    /**
     * Hashes only the random password of new users, which matches the `BCRYPT` cipher recorded on
     * the entity.
     */
    private final BCryptPasswordEncoder encoder = new BCryptPasswordEncoder();

    @Autowired
    private UserRepository userRepository;

    @Autowired
    private OrganizationRepository organizationRepository;

    @Autowired
    private OrganizationService organizationService;

    @Autowired
    private AutomationService automationService;

    @Override
    public UserDetails loadUserDetails(PreAuthenticatedAuthenticationToken token) {
        // The principal must be a `PublicAlibabaCloudRequest`; any other principal type fails here
        // with a `ClassCastException`.
        PublicAlibabaCloudRequest caller = (PublicAlibabaCloudRequest) token.getPrincipal();
        // Returning callers are found by uid alone, so on later calls their organization and the
        // event are not touched.
        Optional<UserEntity> found = userRepository.findByAccountName(caller.getCallerUid());
        if (found.isPresent()) {
            return new User(found.get());
        }
        // One organization per customer id: customer id 123 gives `PUBLIC_ALIYUN_123`, which every
        // caller of that customer shares.
        String organizationName = "PUBLIC_ALIYUN_" + caller.getCustomerId();
        // `orElseGet` runs `createOrganization` only when no organization has that name yet.
        Long organizationId = organizationRepository.findByName(organizationName).map(OrganizationEntity::getId)
                .orElseGet(() -> createOrganization(organizationName));
        UserEntity entity = new UserEntity();
        entity.setType(UserType.USER);
        entity.setName(caller.getCallerUid());
        entity.setAccountName(caller.getCallerUid());
        // The plain random value is not stored or returned, so the caller gets in only through the
        // pre-authenticated token, not with a password.
        entity.setPassword(encoder.encode(PasswordUtils.random()));
        entity.setCipher(Cipher.BCRYPT);
        entity.setEnabled(true);
        entity.setActive(true);
        entity.setCreatorId(1L);
        entity.setBuiltIn(false);
        entity.setOrganizationId(organizationId);
        // `saveAndFlush` writes the row now so the generated id exists before it goes into the
        // event and the returned `User`.
        entity = userRepository.saveAndFlush(entity);
        log.info("user created, accountName={}, organizationId={}", entity.getAccountName(), organizationId);
        // Published after the save, with the new user's id, the organization id and the whole
        // caller request.
        automationService.publish(
                new TriggerEvent(FIRST_TIME_LOGIN_EVENT, new UserRequest(entity.getId(), organizationId, caller)));
        return new User(entity);
    }

    /**
     * Creates a non-builtin organization carrying only a name through `OrganizationService`, and
     * returns the new id.
     */
    private Long createOrganization(String name) {
        Organization organization = new Organization();
        organization.setName(name);
        organization.setBuiltin(false);
        return organizationService.create(organization).getId();
    }

}
