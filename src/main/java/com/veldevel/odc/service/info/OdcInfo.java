/*
 * Login, logout and support details that `OdcInfoService` fills from the active `InfoAdapter`.
 */
package com.veldevel.odc.service.info;

import lombok.Data;

@Data
public class OdcInfo {
    private String loginUrl;
    private String logoutUrl;
    private String supportGroupQRCodeUrl;
    private boolean passwordLoginEnabled;
}
