/*
 * An event name, which selects the rules, and the source object handed to each action handler.
 */
package com.veldevel.odc.service.automation.model;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

@Data
@NoArgsConstructor
@AllArgsConstructor
public class TriggerEvent {
    private String eventName;
    private Object source;
}
