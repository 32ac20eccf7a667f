/*
 * Names each server request and carries the path that XYHttpUtils appends to the base URL to build
 * the request address. The same constant is handed back to onSuccess and onFail, so one callback
 * can tell its requests apart. Several constants share a path, for example EVENT_MOB_REG,
 * EVENT_NEW_MOB_REG, EVENT_PWD_REG and EVENT_MOB_REG_GET_CODE all use "/account/reg". The
 * constant, not the path, therefore identifies the request.
 */
package com.ralvinex.net;

/**
 * 用户请求的动作定义
 * 
 */
public enum NetWorkAction {

	/** 自动登陆 */
	EVENT_CHECK_LOGIN("/account/checkLogin"),

	/** 用户普通登录 */
	EVENT_LOGIN("/account/login"),

	/** 快速登录*/
	EVENT_ACCOUNT_LOGIN("/account/oneKeyLogin"),
	
	/**检查手机是否注册*/
	EVENT_CHECK_MOBILE("/account/checkMobile"),

	/** 手机快速登录获取验证码 */
	EVENT_MOB_LOGIN_GET_CODE("/account/mobLogin"),

	/** 手机快速登录 */
	EVENT_MOB_LOGIN("/account/mobLogin"),

	/** 手机快速登录注册 */
	EVENT_MOB_LOGIN_REG("/account/mobLoginReg"),

	/** 手机注册获取验证码 */
	EVENT_MOB_REG_GET_CODE("/account/reg"),

    /**获取手机验证码 */
    EVENT_GET_MOB_CODE("/account/getMobileCode"),
    
    /**新获取验证码接口 */
    EVENT_NEW_MOB_LOGIN_CODE("/account/mobLoginReg"),
	
	/**获取h5游戏地址 */
	EVENT_GET_H5_URL("/webgame/getGame"),


	/** 手机注册 */
	EVENT_MOB_REG("/account/reg"),

    /** 新手机快速注册 */
    EVENT_NEW_MOB_REG("/account/reg"),
    
	/** 快速注册 */
	EVENT_PWD_REG("/account/reg"),

	/** 获取随机账号登录 */
	EVENT_GET_RANDOM_LOGIN("/account/getRandomLogin"),

	/** 找回密码获取验证码 */
	EVENT_FIND_PWD_GET_CODE("/account/findPassword"),

	/** 验证手机验证码 */
	EVENT_CHECK_PWD_CODE("/account/checkMobileCode"),

	/** 设置新密码 */
	EVENT_FIND_PWD_RESET("/account/findPassword"),

	/** 获取支付资源ID */
	EVENT_GET_RESOURCE_ID("/inapi/gamePayInfo"),

	/** 获取广告信息 */
	EVENT_GET_SDK_AD_IMG("/inapi/getSdkAdImg"),

	/** 更改昵称 */
	EVENT_CHANGE_NICK("/account/changeNick"),

	/** 获取个人中心用户信息 */
	EVENT_GET_ACCOUNT_INFO("/account/getAccountInfo"),

	/** 用户修改密码 */
	EVENT_CHANGE_PWD("/account/changePassword"),

	/** 找回手机获取验证码 */
	EVENT_FIND_MOBILE_GET_CODE("/account/getMobileCode"),

	/** 通过手机找回密码 */
	EVENT_FIND_PWD_BY_MOBILE("/account/findPassword"),

	/** 绑定手机 */
	EVENT_BOUND_MOBILE("/account/boundMobile"),

	/** 绑定手机获取验证码 */
	EVENT_BOUND_MOBILE_GET_CODE("/account/boundMobile"),

	/** 支付宝支付 */
	EVENT_ALIPAY("/?action=alipaymobile"),

	/** 微信支付 */
	EVENT_WEIXING_PAY("/?action=swiftpassmg"),

	/** 绑定身份证 */
	EVENT_BIND_IDCARD("/account/bindIDcard"),
	
	/**
	 * 通过设备获取用户名
	 */
	EVENT_GET_UNAME_BY_EQUIP("/account/getUnameByEquip"),
	
	// 上报数据接口

	/**
	 * 上报浮标信息
	 */
	EVENT_SEND_FLOATBALL("/dana/floatBall"),

	/** 上报游戏服升级信息 */
	EVENT_SEND_DUPGRADE("/dana/dupgrade"),

	/** 上报登录信息 */
	EVENT_SEND_LOGIN("/dana/login"),

	/** 新用户注册上报 */
	EVENT_SEND_CREATE("/dana/create"),

	/** 上报用户角色 */
	EVENT_SEND_ROLELOGIN("/dana/roleLogin"),
	
	/**
	 * 上报是否启用加密
	 */
	EVENT_USEENCRYPT("/dana/useEncrypt"),
	
	/**
	 * 上报应用数据
	 */
	EVENT_SEND_PHONE_MSG("/dana/getAppList"),
	
    /**
     * 游戏事件数据上报
     */
    EVENT_GAME_EVENT_DATA("/dana/gameEventData"),
    
    /**
	 * 获取论坛信息
	 */
	EVENT_GET_FORUM_URL("/float/forum"),

	/**
	 * 退出登录请求
	 */
	EVENT_LOG_OUT("/account/logoutAccount"),

	/**
	 * 请求关闭实名认证
	 */
	EVENT_SEND_REALNAMECLOSE("/dana/realNameClose"),

	/**
	 * 请求热启动
	 */
	EVENT_SEND_HOTACTIVATION("/dana/hotActivation"),

	/**
	 * 获取论坛状态
	 */
	EVENT_GET_FORUM_STATUS("/float/getForumStatus"),

	/**
	 * 上报服务器点击事件
	 */
	EVENT_POST_CLICK_EVENT("/dana/sdkClickEvent"),

	/**
	 * 获取游戏礼包
	 */
	EVENT_GET_GIFT_LIST("/cdk/gift"),

	/**
	 * 获取防沉迷开关状态信息
	 */
	EVENT_BEAT_STATUS("/fcm"),

	APP_ACTIVATE("/antispam/activation"),


	SDK_FEEDBACK("/float/sdkFeedback"),

	EVENT_DO_GET_GIFT("/cdk/giftGet"),

	/**
	 * The last constant must be followed by the semicolon before the field and constructor.
	 */
	EVENT_DO_GET_TIMESTAMP("/time")

	;

	/**
	 * Appended directly after the host with no separator, so each path starts with "/";
	 * EVENT_ALIPAY and EVENT_WEIXING_PAY carry their own query text. XYHttpUtils matches
	 * EVENT_BEAT_STATUS by comparing this string, so any constant given "/fcm" would be treated
	 * the same way.
	 */
	public final String functionName;

	private NetWorkAction(String functionName) {
		this.functionName = functionName;
	}
}
