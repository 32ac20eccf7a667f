/*
 * Mutable logout outcome filled through setters: a numeric code, its message and the open uid of
 * the account that logged out.
 */
package com.xy.xypay.bean;

/**
 * 登出结果
 */
public class LogoutResult {
	private int code;
	private String message;
	private String openUid;

	public int getCode() {
		return code;
	}

	public void setCode(int code) {
		this.code = code;
	}

	public String getMessage() {
		return message;
	}

	public void setMessage(String message) {
		this.message = message;
	}

	public String getOpenUid() {
		return openUid;
	}

	public void setOpenUid(String openUid) {
		this.openUid = openUid;
	}
}
