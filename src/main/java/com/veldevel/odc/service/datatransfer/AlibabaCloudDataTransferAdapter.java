/*
 * Registers DefaultDataTransferAdapter's inherited behaviour unchanged under the publicAliyun and
 * privateAliyun profiles; the subclass adds only a logger.
 */
package com.veldevel.odc.service.datatransfer;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.context.annotation.Profile;
import org.springframework.stereotype.Component;

@Component
@Profile({"publicAliyun", "privateAliyun"})
public class AlibabaCloudDataTransferAdapter extends DefaultDataTransferAdapter {
    private static final Logger log = LoggerFactory.getLogger(AlibabaCloudDataTransferAdapter.class);
}
