/*
 * Mutable login outcome filled through setters: a numeric code with its message, the account's
 * open uid, and whether that account has a phone bound.
 */
package com.xy.xypay.bean;

/**
 * 登录结果
 */
public class LoginResult {
	private int code;
	private String message;
	private String openUid;
	private boolean bindPhone;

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

	public boolean isBindPhone() {
		return bindPhone;
	}

	public void setBindPhone(boolean bindPhone) {
		this.bindPhone = bindPhone;
	}
}
