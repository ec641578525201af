/*
 * Executes one SQL on the caller's console connection and turns its first result into strings. An
 * update yields only an affected row count, and query columns are listed by label. Binary cells
 * are replaced by a size note, and their bytes are kept in the session under the result's sqlId,
 * row and column. readBinaryData later serves those bytes back through the same session lookup.
 */
package com.veldevel.odc.service.session;

import com.veldevel.odc.common.util.StringUtils;
import com.veldevel.odc.core.authority.util.SkipAuthorize;
import com.veldevel.odc.core.session.ConnectionSession;
import com.veldevel.odc.core.shared.PreConditions;
import com.veldevel.odc.core.shared.constant.ResourceType;
import com.veldevel.odc.core.shared.exception.BadArgumentException;
import com.veldevel.odc.core.shared.exception.NotFoundException;
import com.veldevel.odc.service.session.model.SqlExecuteResult;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Types;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

/**
 * Runs SQL on a session's console connection and keeps the binary cells of its results.
 */
@Service
@SkipAuthorize("odc internal usage")
public class ConnectConsoleService {
    /**
     * JDBC column types whose cells are kept as bytes instead of being read as strings.
     */
    private static final Set<Integer> BINARY_TYPES =
            Set.of(Types.BINARY, Types.VARBINARY, Types.LONGVARBINARY, Types.BLOB);

    @Autowired
    private ConnectSessionService sessionService;

    public SqlExecuteResult execute(String sessionId, String sql) {
        PreConditions.notBlank(sql, "sql");
        ConnectionSession session = sessionService.nullSafeGet(sessionId);
        SqlExecuteResult result = new SqlExecuteResult();
        // A fresh id per execution keeps binary cells of different results under different keys.
        result.setSqlId(StringUtils.uuid());
        try (Statement statement = session.getConsoleConnection().createStatement()) {
            // execute returns false for an update count; in both cases only the first result is
            // read.
            if (!statement.execute(sql)) {
                result.setAffectedRows(statement.getUpdateCount());
                return result;
            }
            try (ResultSet rs = statement.getResultSet()) {
                ResultSetMetaData meta = rs.getMetaData();
                for (int i = 1; i <= meta.getColumnCount(); i++) {
                    result.getColumns().add(meta.getColumnLabel(i));
                }
                // row and col count from 0 for the cell keys, while JDBC columns count from 1,
                // hence col + 1.
                for (int row = 0; rs.next(); row++) {
                    List<String> values = new ArrayList<>();
                    for (int col = 0; col < meta.getColumnCount(); col++) {
                        if (!BINARY_TYPES.contains(meta.getColumnType(col + 1))) {
                            values.add(rs.getString(col + 1));
                            continue;
                        }
                        byte[] bytes = rs.getBytes(col + 1);
                        // A null binary value stores no cell, so asking for it later gives
                        // NotFoundException.
                        if (bytes != null) {
                            session.getBinaryCells().put(ConnectionSession.cellKey(result.getSqlId(), row, col), bytes);
                        }
                        // For example, a 3-byte value in row 0, column 2 shows as "(BINARY 3
                        // bytes)" and is read back with row 0, col 2.
                        values.add(bytes == null ? null : "(BINARY " + bytes.length + " bytes)");
                    }
                    result.getRows().add(values);
                }
            }
            return result;
        } catch (SQLException e) {
            // The driver's message is passed on as a bad argument.
            throw new BadArgumentException("Failed to execute sql: " + e.getMessage());
        }
    }

    /**
     * The bytes of a binary cell that a query of this session returned; row and col count from 0.
     */
    public InputStream readBinaryData(String sessionId, String sqlId, Integer row, Integer col) throws IOException {
        // Goes through nullSafeGet, so only the session's owner reaches its cells.
        ConnectionSession session = sessionService.nullSafeGet(sessionId);
        byte[] bytes = session.getBinaryCells().get(ConnectionSession.cellKey(sqlId, row, col));
        if (bytes == null) {
            throw new NotFoundException(ResourceType.ODC_ASYNC_SQL_RESULT, "sqlId/row/col",
                    sqlId + "/" + row + "/" + col);
        }
        return new ByteArrayInputStream(bytes);
    }
}
