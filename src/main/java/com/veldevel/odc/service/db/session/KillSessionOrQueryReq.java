package com.veldevel.odc.service.db.session;

import java.util.List;

import javax.validation.constraints.NotBlank;
import javax.validation.constraints.NotEmpty;

import lombok.Data;

/**
 * Sessions of a stored connection's database to kill; killType is "session" or "query".
 */
@Data
public class KillSessionOrQueryReq {
    /**
     * Unlike the two fields below, datasourceId carries no validation constraint.
     */
    private String datasourceId;
    @NotEmpty
    private List<Long> sessionIds;
    @NotBlank
    private String killType;
}
