/*
 * Spring Data JPA access to user rows, with a lookup by account name and an update that changes
 * only the password.
 */
package com.veldevel.odc.metadb.iam;

import java.util.Optional;

import org.springframework.data.jpa.repository.JpaRepository;
import org.springframework.data.jpa.repository.Modifying;
import org.springframework.data.jpa.repository.Query;
import org.springframework.data.repository.query.Param;
import org.springframework.transaction.annotation.Transactional;

public interface UserRepository extends JpaRepository<UserEntity, Long> {
    Optional<UserEntity> findByAccountName(String accountName);

    /**
     * SpEL reads the password and id from the given entity. clearAutomatically empties the
     * persistence context afterwards, so later reads get no stale cached password. Returns the
     * number of rows changed, or 0 for an unknown id.
     */
    @Transactional
    @Modifying(clearAutomatically = true)
    @Query("update UserEntity u set u.password = :#{#user.password} where u.id = :#{#user.id}")
    int updatePassword(@Param("user") UserEntity user);
}
