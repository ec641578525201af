/*
 * Describes a POST call to the Oam AddRoleToRole action that carries a role name and a base role
 * name; each setter keeps the value in its field and adds it as a query parameter only when it is
 * not null.
 */
package com.aliyuncs.oam.model.v20170101;

import com.aliyuncs.RpcAcsRequest;
import com.aliyuncs.http.MethodType;

public class AddRoleToRoleRequest extends RpcAcsRequest<AddRoleToRoleResponse> {
	
	private String roleName;

	private String baseRoleName;

	public AddRoleToRoleRequest() {
		super("Oam", "2017-01-01", "AddRoleToRole");
		setMethod(MethodType.POST);
	}

	public String getRoleName() {
		return roleName;
	}

	public void setRoleName(String roleName) {
		this.roleName = roleName;
		// Passing null changes only the field.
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

	@Override
	public Class<AddRoleToRoleResponse> getResponseClass() {
		return AddRoleToRoleResponse.class;
	}

}
