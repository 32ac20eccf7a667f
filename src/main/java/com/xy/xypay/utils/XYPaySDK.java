package com.xy.xypay.utils;

import android.app.Activity;
import android.app.Application;
import android.app.FragmentManager;
import android.content.Context;
import android.os.Handler;

import com.luy.event.util.PayResultExcutor;
import com.luy.event.util.ToutiaoLog;
import com.tendcloud.tenddata.TalkingDataSDK;
import com.xy.xypay.bean.GameEventData;
import com.xy.xypay.bean.XPayArg;
import com.xy.xypay.inters.XYBindPhoneCallback;
import com.xy.xypay.inters.XYGameUrlCallback;
import com.xy.xypay.inters.XYLoginCallback;
import com.xy.xypay.inters.XYLogoutCallback;
import com.xy.xypay.inters.XYPayCallback;
import com.xy.xypay.inters.XYRecfectCallback;

/**
 * SDK总入口
 */
public class XYPaySDK {
    /**
     * Result codes handed to XYPayCallback.onPayFinished; they start at 5000.
     */
    public static final int XYPay_RESULT_CODE_SUCCESS = 5000;
    public static final int XYPay_RESULT_CODE_FAILURE = 5001;
    public static final int XYPay_RESULT_CODE_CANCEL = 5002;
    public static final int XYPay_RESULT_CODE_CONFIRM = 5003;
    public static final String VERSION_NAME = "3.3.31";
    /**
     * Null until init runs; most static methods dereference it without a check and throw if init
     * has not been called.
     */
    public static BaseAnchor mBaseAnchor;
    private static PayAnchor mPayAnchor;
    public static PayResultExcutor mPayExcutor;
    public static boolean isHttps = true;


    /**
     * 初始化
     *
     * @param application      application
     * @param baseAnchor       baseAnchor
     * @param payAnchor
     * @param supportFragmentManager
     */
    public static void init(Application application, Activity activity, BaseAnchor baseAnchor, PayAnchor payAnchor, FragmentManager supportFragmentManager) {
        // Anchors are stored before TalkingData and baseAnchor.init run, so an exception in those
        // steps still leaves them set.
        mBaseAnchor = baseAnchor;
        mPayAnchor = payAnchor;
        // TalkingData app and channel ids come from ToutiaoLog using the application context,
        // while the session is bound to the activity.
        TalkingDataSDK.initSDK(activity, ToutiaoLog.getTD_APP_ID(application.getApplicationContext()), ToutiaoLog.getTD_CHANNEL_ID(application.getApplicationContext()), "gd");
        TalkingDataSDK.startA(activity);

        // baseAnchor is called directly, so a null baseAnchor throws here after TalkingData has
        // already started.
        baseAnchor.init(application,  activity);
        mPayExcutor = new PayResultExcutor();
    }

    /**
     * 是否初始化
     */
    public static boolean isInit() {
        return mBaseAnchor != null && mBaseAnchor.isInit();
    }


    /**
     * @param context  context
     * @param callback callback
     */
    public static void changAccount(Context context, XYLoginCallback callback) {
        mBaseAnchor.changAccount(context, callback);
    }

    /**
     * 登陆
     *
     * @param context  context
     * @param callback callback
     */
    public static void login(Context context, XYLoginCallback callback) {
        mBaseAnchor.login(context, callback);
    }

    /**
     * 绑定
     */
    public static void showBindPhone(Context context, XYBindPhoneCallback callback) {
        mBaseAnchor.showBindPhone(context, callback);
    }

    /**
     * getBindPhone
     */
    public static void getBindPhone(Context context, XYBindPhoneCallback callback) {
        mBaseAnchor.getBindPhone(context, callback);
    }

    /**
     * 登出
     *
     * @param context  context
     * @param callback callback
     */
    public static void logout(Context context, XYLogoutCallback callback) {
        mBaseAnchor.logout(context, callback);
    }

    /**
     * 支付
     *
     * @param payArg   payArg
     * @param callback callback
     */
    public static void pay(final Context context, final XPayArg payArg, final XYPayCallback callback) {
        // With real-name checking on, payment proceeds only after reflectRealName reports success;
        // on failure the float window is shown again and callback hears the failure.
        if (mBaseAnchor.isRealNamePermission()) { //开启实名链接判断是否实名
            mBaseAnchor.reflectRealName(context, new XYRecfectCallback() {
                @Override
                public void onSuccess() {
                    // Runs whenever the anchor fires onSuccess; context, payArg and callback are
                    // the final captured values from the pay call.
                    mPayAnchor.pay(context, payArg, callback);
                }

                @Override
                public void onFail() {
                    showFloatWindow(context);
                    callback.onPayFinished(XYPay_RESULT_CODE_FAILURE);
                }
            });
        } else {
            mPayAnchor.pay(context, payArg, callback);
        }
    }

    /**
     * 用户中心
     *
     * @param activity context
     */
    public static void userInfo(Context activity) {
        mBaseAnchor.userInfo(activity);
    }

    /**
     * 热激活
     *
     * @param context  context
     * @param deepLink deepLink
     */
    public static void hotActivation(Context context, String deepLink) {
        mBaseAnchor.hotActivation(context, deepLink);
    }

    /**
     * 设置上下文句柄
     *
     * @param handler handler
     */
    public static void setHandler(Handler handler) {
        mBaseAnchor.setHandler(handler);
    }

    /**
     * 进入游戏
     *
     * @param serverID 服务器id
     * @param roleID   角色id
     * @param roleName 角色名称
     * @param balance  账户余额
     * @param vip      角色vip
     */
    public static void roleLogin(String serverID, String roleID, String roleName, String balance, String vip) {
        mBaseAnchor.roleLogin(serverID, roleID, roleName, balance, vip);
    }

    /**
     * 游戏事件
     *
     * @param gameEventData xyGameEventData
     */
    public static void gameEventData(GameEventData gameEventData) {
        mBaseAnchor.gameEventData(gameEventData);
    }

    /**
     * 创建角色
     *
     * @param serverID 服务器id
     * @param roleID   角色id
     * @param roleName 角色名称
     */
    public static void createRole(String serverID, String roleID, String roleName) {
        mBaseAnchor.createRole(serverID, roleID, roleName);
    }

    /**
     * 第三方游戏返回游戏链接
     *
     * @param gameId        游戏id
     * @param thirdUserName 第三方用户登陆帐号
     * @param callback      游戏页面链接回调
     */
    public static void getH5GameUrl(String gameId, String thirdUserName, XYGameUrlCallback callback) {
        mBaseAnchor.getH5GameUrl(gameId, thirdUserName, callback);
    }

    /**
     * 展示隐私协议
     */
    public static void showPrivacy(FragmentManager fragmentManager) {
        // These three methods are null-guarded and do nothing before init, unlike the other
        // delegators.
        if (mBaseAnchor != null) {
            mBaseAnchor.showPrivacy(fragmentManager);
        }
    }

    /**
     * 显示断线重连提示框
     */
    public static void showFloatWindow(Context context) {
        if (mBaseAnchor != null) {
            mBaseAnchor.showFloatWindow(context);
        }
    }

    /**
     * 隐藏断线重连提示框
     */
    public static void hideFloatWindow(Context context) {
        if (mBaseAnchor != null) {
            mBaseAnchor.hideFloatWindow(context);
        }
    }

    /**
     * 防沉迷提示信息
     *
     */
    public static String isAdult() {
        // Returns "0" when init has not run; otherwise whatever the anchor returns, which may be
        // null.
        String userIsAdult = "0";
        if (mBaseAnchor != null) {
            userIsAdult = mBaseAnchor.isAdult();
        }
        return userIsAdult;
    }

    /**
     * 获取年龄
     *
     */
    public static String getUserAge() {
        // Also falls back to "0" before init.
        String userAge = "0";
        if (mBaseAnchor != null) {
            userAge = mBaseAnchor.getUserAge();
        }
        return userAge;
    }
}
