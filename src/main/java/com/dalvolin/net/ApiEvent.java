/*
 * Lists the server endpoints as path suffixes that XYHttpUtils appends to a base URL. The constant
 * itself is handed back to the ResultListener to say which call finished. Several constants share
 * one path (the mobLogin, reg, findPassword and boundMobile groups), so those steps differ only by
 * the parameters sent, and callers must tell them apart by the constant, not the path.
 */
package com.dalvolin.net;

// API -- Event Enum
public enum ApiEvent {

	/*******************************登陆模块****************************/
//	帐号登录
	EVENT_CHECK_LOGIN("/account/checkLogin"),
	EVENT_LOGIN("/account/login"),
//	检查手机号
	EVENT_CHECK_MOBILE("/account/checkMobile"),
//  手机注册获取验证码(登录第一步)  
	EVENT_MOB_LOGIN_GET_CODE("/account/mobLogin"),
//	手机验证码注册(登录)
	EVENT_MOB_LOGIN("/account/mobLogin"),
//	手机注册获取验证码
	EVENT_MOB_REG_GET_CODE("/account/reg"),
//  手机验证码注册
	EVENT_MOB_REG("/account/reg"),
//	用户名密码直接注册
	EVENT_PWD_REG("/account/reg"),
//	快速注册(随机注册)
	EVENT_GET_RANDOM_LOGIN("/account/getRandomLogin"),
//	找回密码第一步获取验证码
	EVENT_FIND_PWD_GET_CODE("/account/findPassword"),
//	找回密码第二步（获取验证码并重置密码）
	EVENT_FIND_PWD_RESET("/account/findPassword"),
//	获取充值相关配置
	EVENT_GET_RESOURCE_ID("/inapi/gamePayInfo"),
//  获取sdk弹出广告
	EVENT_GET_SDK_AD_IMG("/inapi/getSdkAdImg"),
//	修改昵称
	EVENT_CHANGE_NICK("/account/changeNick"),
//	获取帐号信息
	EVENT_GET_ACCOUNT_INFO("/account/getAccountInfo"),
//  修改密码
	EVENT_CHANGE_PWD("/account/changePassword"),
//	绑定手机
	EVENT_BOUND_MOBILE("/account/boundMobile"),
//	绑定手机获取验证码
	EVENT_BOUND_MOBILE_GET_CODE("/account/boundMobile"),
	
	/*******************************充值模块****************************/
     EVENT_ALIPAY ("/?action=alipaymobile"),
	 /**
	  * These payment entries carry their action in a query string, which suits the GET builder
	  * appending parameters after an '&'.
	  */
	 EVENT_ALIPAY_SUZ ("/?action=alipaymobilejuhemg"),
	 EVENT_ALIPAY_QUICK ("/?action=alipaymobileappmg"),
     EVENT_HFB_ALIPAY ("/?action=heepayalipaysdkmg"),
	 
     EVENT_WEIXING_PAY ("/?action=swiftpassmg"),
	 EVENT_WEIXINHFB_PAY ("/?action=heepaywechatsdkmg"),
	 EVENT_WEIXINOFFICIAL_PAY ("/?action=wechatofficialmg"),
	 EVENT_WEIXINCURRENT_PAY ("/?action=ipaynowwechatsdkmg"),
	
	
	EVENT_SEND_PAYORDER("/dana/payOrder"),
	
	EVENT_SEND_PAYPAGE("/dana/payPage"),
	
	EVENT_SEND_PAYBUTTON("/dana/payButton"),
	EVENT_CHECK_PAY_RESULT("/inapi/getOrderStatus"),
	EVENT_SEND_PAYPAGECLOSE("/dana/payPageClose"),
	EVENT_SEND_CHANNELPAGE("/dana/channelPage"),
	EVENT_USE_PAY("/inapi/usePayAction"),
	;

	/**
	 * Joined directly after the caller's base URL, so it keeps its leading slash.
	 */
	public final String path;

	ApiEvent(String path) {
		this.path = path;
	}

}
