package com.veldevel.odc.server.web.model;

import lombok.Data;

/**
 * A binary cell of a query result of a console session: sql id, row and column; expiration of the
 * answered URL in milliseconds.
 */
@Data
public class DownloadObjectDataReq {
    private String sid;
    private String sqlId;
    /**
     * Boxed, so an omitted row or column arrives as null, not 0.
     */
    private Integer row;
    private Integer col;
    private Long expiration;
}
