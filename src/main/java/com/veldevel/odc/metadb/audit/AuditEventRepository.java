/*
 * Spring Data derives the query from the method name: events matching both the username and the
 * action exactly.
 */
package com.veldevel.odc.metadb.audit;

import java.util.List;

import org.springframework.data.jpa.repository.JpaRepository;

public interface AuditEventRepository extends JpaRepository<AuditEventEntity, Long> {
    List<AuditEventEntity> findByUsernameAndAction(String username, String action);
}
