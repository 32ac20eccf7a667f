package com.xy.xypay.bean;

/**
 * 支付参数检查结果: code 0 means the arguments passed every check.
 */
public class PayArgsCheckResult {
	private int code;
	private String message;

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
}
