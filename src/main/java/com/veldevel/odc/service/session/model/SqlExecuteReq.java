/*
 * Body of a console SQL call; sql must not be blank.
 */
package com.veldevel.odc.service.session.model;

import javax.validation.constraints.NotBlank;

import lombok.Data;

@Data
public class SqlExecuteReq {
    @NotBlank
    private String sql;
}
