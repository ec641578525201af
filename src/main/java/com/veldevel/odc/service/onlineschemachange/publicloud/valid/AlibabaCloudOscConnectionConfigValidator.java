/*
 * Gates online schema change by instance. A connection passes only when its cluster name appears
 * in the enabled instance ids of the cloud properties; otherwise an UnsupportedException with
 * ErrorCodes.OscNotEnabled is thrown.
 */
package com.veldevel.odc.service.onlineschemachange.publicloud.valid;

import com.veldevel.odc.core.shared.constant.ErrorCodes;
import com.veldevel.odc.core.shared.exception.UnsupportedException;
import com.veldevel.odc.service.connection.model.ConnectionConfig;
import com.veldevel.odc.service.onlineschemachange.configuration.AlibabaCloudOnlineSchemaChangeProperties;
import com.veldevel.odc.service.onlineschemachange.validator.OscConnectionConfigValidator;

import java.util.List;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.annotation.Primary;
import org.springframework.stereotype.Component;

@Primary
@Component
public class AlibabaCloudOscConnectionConfigValidator implements OscConnectionConfigValidator {

    @Autowired
    private AlibabaCloudOnlineSchemaChangeProperties oscProperties;

    @Override
    public void valid(ConnectionConfig config) {
        // The connection's cluster name is the value treated as the instance id.
        validateWhiteList(config.getClusterName());
    }

    private void validateWhiteList(String instanceId) {
        List<String> enabledInstanceIds = oscProperties.getCloud().getEnabledInstanceIds();
        // List.contains does an exact, case-sensitive equals match. An empty list rejects every
        // connection, and a null cluster name passes only if the list holds null.
        if (!enabledInstanceIds.contains(instanceId)) {
            // The instance id is passed both as the error argument and in the formatted message
            // text.
            throw new UnsupportedException(ErrorCodes.OscNotEnabled, new Object[] {instanceId},
                    String.format("Online schema change is not enabled on current instance %s,"
                            + " please contact administrator", instanceId));
        }
    }

}
