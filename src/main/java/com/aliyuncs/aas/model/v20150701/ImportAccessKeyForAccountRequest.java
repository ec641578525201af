/*
 * Describes a call to the Aas ImportAccessKeyForAccount action, set to POST in the constructor.
 * Each setter stores its value in a field and, when the value is not null, also adds it as a query
 * parameter, so the getters report the fields while the query parameters carry what is sent.
 */
package com.aliyuncs.aas.model.v20150701;

import com.aliyuncs.RpcAcsRequest;
import com.aliyuncs.http.MethodType;

public class ImportAccessKeyForAccountRequest extends RpcAcsRequest<ImportAccessKeyForAccountResponse> {
	
	private String targetAccessKeySecret;

	private String pK;

	private String source;

	private String targetAccessKeyId;

	public ImportAccessKeyForAccountRequest() {
		super("Aas", "2015-07-01", "ImportAccessKeyForAccount");
		setMethod(MethodType.POST);
	}

	public String getTargetAccessKeySecret() {
		return targetAccessKeySecret;
	}

	public void setTargetAccessKeySecret(String targetAccessKeySecret) {
		this.targetAccessKeySecret = targetAccessKeySecret;
		// A null argument clears the field but this call leaves the query parameters untouched.
		if(targetAccessKeySecret != null){
			putQueryParameter("TargetAccessKeySecret", targetAccessKeySecret);
		}
	}

	public String getPK() {
		return this.pK;
	}

	public void setPK(String pK) {
		this.pK = pK;
		if(pK != null){
			putQueryParameter("PK", pK);
		}
	}

	public String getSource() {
		return this.source;
	}

	public void setSource(String source) {
		this.source = source;
		if(source != null){
			putQueryParameter("Source", source);
		}
	}

	public String getTargetAccessKeyId() {
		return targetAccessKeyId;
	}

	public void setTargetAccessKeyId(String targetAccessKeyId) {
		this.targetAccessKeyId = targetAccessKeyId;
		if(targetAccessKeyId != null){
			putQueryParameter("TargetAccessKeyId", targetAccessKeyId);
		}
	}

	/**
	 * Tells the SDK which response type to build from this call's reply.
	 */
	@Override
	public Class<ImportAccessKeyForAccountResponse> getResponseClass() {
		return ImportAccessKeyForAccountResponse.class;
	}

}
