/*
 * Describes a POST call to the Oam RemoveRoleCellFromRole action with one parameter, the role cell
 * id, which its setter stores and, unless it is null, also sends as the RoleCellId query
 * parameter.
 */
package com.aliyuncs.oam.model.v20170101;

import com.aliyuncs.RpcAcsRequest;
import com.aliyuncs.http.MethodType;

public class RemoveRoleCellFromRoleRequest extends RpcAcsRequest<RemoveRoleCellFromRoleResponse> {
	
	private String roleCellId;

	public RemoveRoleCellFromRoleRequest() {
		super("Oam", "2017-01-01", "RemoveRoleCellFromRole");
		setMethod(MethodType.POST);
	}

	public String getRoleCellId() {
		return roleCellId;
	}

	public void setRoleCellId(String roleCellId) {
		this.roleCellId = roleCellId;
		if(roleCellId != null){
			putQueryParameter("RoleCellId", roleCellId);
		}
	}

	@Override
	public Class<RemoveRoleCellFromRoleResponse> getResponseClass() {
		return RemoveRoleCellFromRoleResponse.class;
	}

}
