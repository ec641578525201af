/*
 * Looks up a row of the earlier account table through Spring Data JPA and copies it into a
 * UserInfo. When several rows share the PK, the derived finder takes the first one.
 */
package com.veldevel.odc.metadb.iam;

import com.veldevel.odc.service.iam.model.UserInfo;

import java.util.Optional;

import org.springframework.data.jpa.repository.JpaRepository;

public interface UserInfoDAO extends JpaRepository<UserInfoEntity, Long> {
    Optional<UserInfoEntity> findFirstByAliyunPk(String aliyunPk);

    /**
     * The earlier user with this Aliyun PK, or null when there is none.
     */
    default UserInfo detail(String aliyunPk) {
        // Copies id, name, PK and password field by field. An absent row becomes null rather than
        // an empty Optional, so callers must check for null.
        return findFirstByAliyunPk(aliyunPk).map(entity -> {
            UserInfo info = new UserInfo();
            info.setId(entity.getId());
            info.setName(entity.getName());
            info.setAliyunPk(entity.getAliyunPk());
            info.setPassword(entity.getPassword());
            return info;
        }).orElse(null);
    }
}
