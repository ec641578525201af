/*
 * Records a stored script in the metadata database. The object's identity and size are copied from
 * its ObjectMetadata, the first 100 characters of the content become its abstract, and the saved
 * row is returned as a ScriptMeta.
 */
package com.veldevel.odc.service.script;

import com.veldevel.odc.core.authority.util.SkipAuthorize;
import com.veldevel.odc.core.shared.PreConditions;
import com.veldevel.odc.core.shared.exception.UnexpectedException;
import com.veldevel.odc.metadb.script.ScriptMetaEntity;
import com.veldevel.odc.metadb.script.ScriptMetaRepository;
import com.veldevel.odc.service.objectstorage.model.ObjectMetadata;
import com.veldevel.odc.service.script.model.ScriptMeta;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;

import org.apache.commons.io.IOUtils;
import org.springframework.beans.BeanUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
@SkipAuthorize("odc internal usage")
public class ScriptService {
    private static final int ABSTRACT_LENGTH = 100;

    @Autowired
    private ScriptMetaRepository scriptMetaRepository;

    /**
     * Saves the meta of a script stored as the given object, with the first characters of the
     * content as its abstract.
     */
    public ScriptMeta saveScriptMeta(ObjectMetadata metadata, InputStream content) {
        PreConditions.notNull(metadata, "metadata");
        // A longer script is cut, e.g. 250 characters give a 100-character abstract.
        char[] head = new char[ABSTRACT_LENGTH];
        int length;
        try (InputStreamReader reader = new InputStreamReader(content, StandardCharsets.UTF_8)) {
            // IOUtils.read fills the buffer until it is full or the stream ends and returns the
            // count, so a 30-character script gives 30 and an empty one 0, an empty abstract.
            // Closing the reader also closes content.
            length = IOUtils.read(reader, head);
        } catch (IOException e) {
            throw new UnexpectedException("read script content failed", e);
        }
        ScriptMetaEntity entity = new ScriptMetaEntity();
        entity.setObjectId(metadata.getObjectId());
        entity.setObjectName(metadata.getObjectName());
        entity.setBucketName(metadata.getBucketName());
        entity.setCreatorId(metadata.getCreatorId());
        entity.setContentLength(metadata.getTotalLength());
        entity.setContentAbstract(new String(head, 0, length));
        // saveAndFlush writes the row at once, and the returned entity's properties, id included,
        // are copied by name into the ScriptMeta.
        entity = scriptMetaRepository.saveAndFlush(entity);
        ScriptMeta meta = new ScriptMeta();
        BeanUtils.copyProperties(entity, meta);
        return meta;
    }
}
