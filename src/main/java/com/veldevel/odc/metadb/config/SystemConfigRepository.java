/*
 * Plain CRUD over settings, looked up by their string key.
 */
package com.veldevel.odc.metadb.config;

import org.springframework.data.jpa.repository.JpaRepository;

public interface SystemConfigRepository extends JpaRepository<SystemConfigEntity, String> {
}
