/*
 * The outcome of killing one database session: its id, whether it was killed, and an error text.
 */
package com.veldevel.odc.service.db.session;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

@Data
@NoArgsConstructor
@AllArgsConstructor
public class KillSessionResult {
    private Long sessionId;
    private boolean killed;
    private String errorMessage;
}
