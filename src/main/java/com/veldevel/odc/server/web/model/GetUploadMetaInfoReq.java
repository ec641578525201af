/*
 * Request body carrying one file name. Lombok generates its accessors.
 */
package com.veldevel.odc.server.web.model;

import lombok.Data;

@Data
public class GetUploadMetaInfoReq {
    private String fileName;
}
