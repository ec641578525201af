package com.veldevel.odc.service.session.model;

import java.util.ArrayList;
import java.util.List;

import lombok.Data;

/**
 * Result of one SQL in a console session. A binary cell is shown as "(BINARY n bytes)"; its bytes
 * are read by sqlId, row and column (both from 0).
 */
@Data
public class SqlExecuteResult {
    private String sqlId;
    private List<String> columns = new ArrayList<>();
    private List<List<String>> rows = new ArrayList<>();
    /**
     * Set only for statements without a result set; null for queries.
     */
    private Integer affectedRows;
}
