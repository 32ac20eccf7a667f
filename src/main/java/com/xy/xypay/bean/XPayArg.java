package com.xy.xypay.bean;

import java.io.Serializable;

/**
 * 支付参数; it travels to the pay center in an Intent.
 */
public class XPayArg implements Serializable {
	public String APP_USER_ID;
	public String APP_USER_NAME;
	public String NOTIFY_URI;
	public String AMOUNT;
	public String APP_EXT1;
	public String APP_EXT2;
	public String APP_NAME;
	public String APP_ORDER_ID;
	public String PRODUCT_ID;
	public String PRODUCT_NAME;
	public String OPEN_UID;
	public String SID;
}
