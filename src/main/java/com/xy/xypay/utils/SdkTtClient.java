/*
 * Reports registration, login, payment, level and role-creation events to TalkingData, and also to
 * the ByteDance conversion SDK when isTtChannel is true. All state is static and shared, and init
 * runs at most once. The reporting methods catch every exception, so a reporting failure never
 * reaches the caller.
 */
package com.xy.xypay.utils;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;

import com.bytedance.ads.convert.BDConvert;
import com.bytedance.ads.convert.config.BDConvertConfig;
import com.bytedance.ads.convert.event.ConvertReportHelper;
import com.tendcloud.tenddata.TalkingDataSDK;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * tt 激活接口
 */
public class SdkTtClient {

    /**
     * Gates each ByteDance call; init can clear it when the app id is "0" or the channel is empty.
     */
    public static boolean isTtChannel = false;
    /**
     * Must be set before init: when true, BDConvert is initialised with logging enabled.
     */
    public static boolean isTtDebug = false;

    /**
     * Set before the channel check, so even an early return marks init as done.
     */
    private static boolean isInit = false;

    /**
     * 用户注册
     *
     * @param way
     * @param userId
     */
    public static void setRegister(String way, String userId) {
        try {
            if (isTtChannel)
                ConvertReportHelper.onEventRegister(way, true);
            // TalkingData registration runs whatever isTtChannel is.
            TalkingDataSDK.onRegister(userId, null, "", null);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    public static void setLogin(String userId) {
        try {
            if (isTtChannel)
                setEvent("login");
            TalkingDataSDK.onLogin(userId, null, null);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * 充值
     *
     * @param userId         用户id
     * @param paymentId      充值uuid订单号
     * @param serverId       上报给头条的内容名称
     * @param roleId         上报给头条的内容id
     * @param currencyAmount 上报给头条的数量
     * @param currencyType   上报给头条的支付渠道
     * @param paymentType    金额(整数)
     */
    public static void pay(String userId, String paymentId, String serverId, String roleId, int currencyAmount, String currencyType, int paymentType) {
        try {
            if (isTtChannel) {
                // serverId and roleId go as content name and id, and paymentType goes in the
                // amount position.
                ConvertReportHelper.onEventPurchase("gift", serverId, roleId, currencyAmount, currencyType, "RMB", true, paymentType);
            }
            // paymentType is multiplied by 100, so 6 is sent as 600.
            TalkingDataSDK.onPay(userId, paymentId, paymentType * 100, "CNY", "", "", 0);
        } catch (Exception e) {
        }
    }

    public static void updateLevel(String uid, String level) {
        try {
            if (isTtChannel) {
                // Only uid "4" reports a level; a null uid throws here and is swallowed by the
                // outer catch.
                if (uid.equals("4")) {
                    // An empty level counts as 0 and "12" gives 12; a non-numeric level throws, so
                    // no event is sent.
                    int lev = TextUtils.isEmpty(level) ? 0 : Integer.parseInt(level);
                    JSONObject toutiaoProperties = new JSONObject();
                    try {
                        toutiaoProperties.put("level", lev);
                    } catch (JSONException e) {
                    }
                    ConvertReportHelper.onEventV3("updateLevel", toutiaoProperties);
                }
            }
        } catch (Exception e) {
        }
    }

    /**
     * @param name 创建角色
     */
    public static void createameRole(String name) {
        try {
            if (isTtChannel)
                setEvent("createameRole");
            TalkingDataSDK.onCreateRole(name);
        } catch (Exception e) {
        }
    }

    /**
     * 初始化
     * @param context
     * @param appId
     * @param appChannel
     * @param activity
     */
    public static void init(Context context, String appId, String appChannel, Activity activity) {
        if (isInit)
        	return;
        
    	isInit = true;
    	
        // A null appId would throw here, since equals is called on it.
        if(appId.equals("0") || TextUtils.isEmpty(appChannel)){
        	isTtChannel = false;
            return;
        }

        if (isTtDebug) {
            BDConvertConfig config = new BDConvertConfig();
            config.setEnableLog(true);
            BDConvert.INSTANCE.init(context, config, activity);
        } else {
            BDConvert.INSTANCE.init(context, activity);
        }
    }

    /**
     * Builds JSON with the name as both key and value, e.g. "login" gives {"login":"login"}, and
     * still sends it if put fails.
     */
    private static void setEvent(String name) {
        JSONObject toutiaoProperties = new JSONObject();
        try {
            toutiaoProperties.put(name, name);
        } catch (JSONException e) {
        }
        ConvertReportHelper.onEventV3(name, toutiaoProperties);
    }
}
