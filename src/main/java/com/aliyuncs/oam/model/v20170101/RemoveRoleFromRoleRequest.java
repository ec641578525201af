/*
 * Describes a POST call to the Oam RemoveRoleFromRole action with the same two parameters as the
 * add call, RoleName and BaseRoleName; a setter given null updates only its field and adds no
 * query parameter.
 */
package com.aliyuncs.oam.model.v20170101;

import com.aliyuncs.RpcAcsRequest;
import com.aliyuncs.http.MethodType;

public class RemoveRoleFromRoleRequest extends RpcAcsRequest<RemoveRoleFromRoleResponse> {
	
	private String roleName;

	private String baseRoleName;

	public RemoveRoleFromRoleRequest() {
		super("Oam", "2017-01-01", "RemoveRoleFromRole");
		setMethod(MethodType.POST);
	}

	public String getRoleName() {
		return roleName;
	}

	public void setRoleName(String roleName) {
		this.roleName = roleName;
		if(roleName != null){
			putQueryParameter("RoleName", roleName);
		}
	}

	public String getBaseRoleName() {
		return this.baseRoleName;
	}

	public void setBaseRoleName(String baseRoleName) {
		this.baseRoleName = baseRoleName;
		if(baseRoleName != null){
			putQueryParameter("BaseRoleName", baseRoleName);
		}
	}

	/**
	 * Names the class the SDK builds the reply into.
	 */
	@Override
	public Class<RemoveRoleFromRoleResponse> getResponseClass() {
		return RemoveRoleFromRoleResponse.class;
	}

}
