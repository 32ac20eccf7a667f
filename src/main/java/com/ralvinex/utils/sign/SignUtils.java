/*
 * Builds a request signature by encrypting the sorted parameter string with a key derived from the
 * timestamp.
 */
package com.ralvinex.utils.sign;

import java.util.Map;

/***
 * 时间戳与签名
 */
public class SignUtils {
	/** 签名时间戳 */
	public static String currentTimestamp() {
		long time = System.currentTimeMillis();
		// Unix time in whole seconds: 1700000000123 ms gives "1700000000".
		return String.valueOf(time/1000L);
	}
	
	/** md5加密 */
	private static String md5WithKey(String str) {
		String key = "YOUR_SIGN_KEY";
		return Md5Utils.md5(key + str);
	}

	/** 按照a-b-c-d........dsa排序 */
	private static String hashParams(Map<String, String> params) {
		return Md5Utils.buildSignString(params);

	}

	/**
	 * 生成签名
	 * 
	 * @param params
	 *            传递的参数
	 * @param timestamp
	 *            时间戳
	 * @return
	 */
	public static String sign(Map<String, String> params, String timestamp) {
		// The key is a 32-character MD5 hex string, so padKey keeps only its first 16 characters.
		return BlockTeaCipher.encryptHex(hashParams(params),
				md5WithKey(timestamp));
	}
	
	
}
