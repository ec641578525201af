/*
 * Spring Security principal built from a `UserEntity`. Authorities are empty, and the expiry, lock
 * and credential checks always pass, so `enabled` is the only account state that counts. The JSON
 * form hides the password and the fixed security flags.
 */
package com.veldevel.odc.service.iam.model;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.veldevel.odc.core.shared.constant.UserType;
import com.veldevel.odc.metadb.iam.UserEntity;

import java.util.Collection;
import java.util.Collections;
import java.util.List;

import org.springframework.security.core.GrantedAuthority;
import org.springframework.security.core.userdetails.UserDetails;

import lombok.Data;
import lombok.NoArgsConstructor;

/**
 * The logged-in user, the principal of the security context.
 */
@Data
@NoArgsConstructor
public class User implements UserDetails {
    private Long id;
    private String name;
    private String accountName;
    private UserType type;
    private Long organizationId;
    private Boolean enabled;
    private String description;
    /**
     * Kept out of JSON, yet Spring Security can still read the hash through `getPassword()`.
     */
    @JsonIgnore
    private String password;
    /**
     * This list and the two below stay null after the entity constructor; the constructor does not
     * fill them.
     */
    private List<PermissionConfig> resourceManagementPermissions;
    private List<PermissionConfig> systemOperationPermissions;
    private List<RamPermission> ramPermissions;

    public User(UserEntity entity) {
        this.id = entity.getId();
        this.name = entity.getName();
        this.accountName = entity.getAccountName();
        this.type = entity.getType();
        this.organizationId = entity.getOrganizationId();
        this.enabled = entity.getEnabled();
        this.description = entity.getDescription();
        this.password = entity.getPassword();
    }

    @Override
    @JsonIgnore
    public Collection<? extends GrantedAuthority> getAuthorities() {
        // Always empty, so checks based on granted authorities find nothing here.
        return Collections.emptyList();
    }

    @Override
    @JsonIgnore
    public String getUsername() {
        // The login name is the account name, not the display name.
        return accountName;
    }

    @Override
    @JsonIgnore
    public boolean isAccountNonExpired() {
        return true;
    }

    @Override
    @JsonIgnore
    public boolean isAccountNonLocked() {
        return true;
    }

    @Override
    @JsonIgnore
    public boolean isCredentialsNonExpired() {
        return true;
    }

    @Override
    public boolean isEnabled() {
        // Only an explicit `FALSE` disables: `enabled == null` gives true.
        return !Boolean.FALSE.equals(enabled);
    }
}
