/*
 * Holds the service host addresses and picks the scheme of the main request host.
 */
package com.ralvinex.net;

import com.xy.xypay.utils.XYPaySDK;

/**
 * 用户请求链接定义
 * 
 */

public class Constant {

	private static final String HOSTS = "https://adapi.sdk.example";


	private static final String HOST = "http://adapi.sdk.example";

	public static final String ONLINE_HOSTS = "https://kf.support.example";

	public static final String BEAT_HOSTS ="https://beat.sdk.example";

	public static final String ONLINE_TIME_HOSTS = "https://kfservice.support.example";

	/**
	 * Reads XYPaySDK.isHttps on every call, so changing that flag switches later requests between
	 * the HTTPS and HTTP host.
	 */
	public static String getHostUrl(){
		if(XYPaySDK.isHttps){
			return HOSTS;
		}
		return HOST;
	}
}
