/*
 * Exposes DefaultLocalFileManager's inherited behaviour, unchanged, as a service bean under the
 * publicAliyun and privateAliyun profiles.
 */
package com.veldevel.odc.service.datatransfer;

import com.veldevel.odc.core.authority.util.SkipAuthorize;

import org.springframework.context.annotation.Profile;
import org.springframework.stereotype.Service;

@Profile({"publicAliyun", "privateAliyun"})
@Service
@SkipAuthorize("odc internal usage")
public class AlibabaCloudLocalFileManager extends DefaultLocalFileManager {}
