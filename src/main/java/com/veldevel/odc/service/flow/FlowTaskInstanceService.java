/*
 * Builds time-limited download links for a flow instance's result files. The repository lists the
 * file records, and the cloud object storage service signs one URL per object name.
 */
package com.veldevel.odc.service.flow;

import com.veldevel.odc.core.authority.util.SkipAuthorize;
import com.veldevel.odc.core.shared.PreConditions;
import com.veldevel.odc.metadb.flow.FlowResultFileRepository;
import com.veldevel.odc.service.objectstorage.cloud.CloudObjectStorageService;

import java.net.URL;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.stream.Collectors;

import org.apache.commons.lang3.StringUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
@SkipAuthorize("odc internal usage")
public class FlowTaskInstanceService {

    @Autowired
    private FlowResultFileRepository resultFileRepository;
    @Autowired
    private CloudObjectStorageService cloudObjectStorageService;

    /**
     * Download URLs of the flow instance's result files (only those named fileName when it is given),
     * valid for expiration in the given unit; empty when there are none.
     */
    public List<URL> download(Long flowInstanceId, String fileName, Long expiration, TimeUnit timeUnit) {
        PreConditions.notNull(flowInstanceId, "flowInstanceId");
        // Converts the expiration to milliseconds; for example, 10 MINUTES gives 600000. A null
        // expiration passes null on to the storage service. When an expiration is set, timeUnit
        // must not be null.
        Long millis = expiration == null ? null : timeUnit.toMillis(expiration);
        // A null or empty fileName keeps every file; otherwise only records whose name equals it
        // exactly, case included, get a URL.
        return resultFileRepository.findByFlowInstanceId(flowInstanceId).stream()
                .filter(file -> StringUtils.isEmpty(fileName) || fileName.equals(file.getFileName()))
                .map(file -> cloudObjectStorageService.generateDownloadUrl(file.getObjectName(), millis))
                .collect(Collectors.toList());
    }
}
