/*
 * Maps a key to the name of a cloud storage object through a repository table. put writes or
 * overwrites the mapping, and get reads it back.
 */
package com.veldevel.odc.service.flow.task;

import com.veldevel.odc.core.shared.constant.ResourceType;
import com.veldevel.odc.core.shared.exception.NotFoundException;
import com.veldevel.odc.metadb.task.OssTaskReferEntity;
import com.veldevel.odc.metadb.task.OssTaskReferRepository;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

/**
 * Which object of the cloud bucket belongs to a task id or to a stored import file name.
 */
@Component
public class OssTaskReferManager {

    @Autowired
    private OssTaskReferRepository repository;

    /**
     * Throws NotFoundException instead of returning null when the key has no mapping.
     */
    public String get(String key) {
        return repository.findByReferKey(key).map(OssTaskReferEntity::getObjectName)
                .orElseThrow(() -> new NotFoundException(ResourceType.ODC_FILE, "key", key));
    }

    public void put(String key, String objectName) {
        // Reusing the existing row keeps one mapping per key, so a second put with the same key
        // replaces the object name; saveAndFlush writes it at once.
        OssTaskReferEntity entity = repository.findByReferKey(key).orElseGet(OssTaskReferEntity::new);
        entity.setReferKey(key);
        entity.setObjectName(objectName);
        repository.saveAndFlush(entity);
    }
}
