/*
 * A key and value of a system configuration, as queryAll returns them.
 */
package com.veldevel.odc.service.config.model;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

@Data
@NoArgsConstructor
@AllArgsConstructor
public class Configuration {
    private String key;
    private String value;
}
