/*
 * Lists the result files recorded for one flow instance, or an empty list if there are none.
 */
package com.veldevel.odc.metadb.flow;

import java.util.List;

import org.springframework.data.jpa.repository.JpaRepository;

public interface FlowResultFileRepository extends JpaRepository<FlowResultFileEntity, Long> {
    List<FlowResultFileEntity> findByFlowInstanceId(Long flowInstanceId);
}
