/*
 * Immutable outcome of a phone binding, set once in the constructor: the account's open uid, the
 * success flag and the number.
 */
package com.xy.xypay.bean;

/**
 * 绑定手机结果
 */
public class BindPhoneResult {
	private final String openUid;
	private final boolean bindSuccess;
	private final String phone;

	public BindPhoneResult(String openUid, boolean bindSuccess, String phone) {
		this.openUid = openUid;
		this.bindSuccess = bindSuccess;
		this.phone = phone;
	}

	public String getOpenUid() {
		return openUid;
	}

	public boolean isBindSuccess() {
		return bindSuccess;
	}
}
