package com.xy.xypay.utils;

import android.app.Activity;
import android.app.Application;
import android.app.FragmentManager;
import android.content.Context;
import android.os.Handler;

import com.xy.xypay.bean.GameEventData;
import com.xy.xypay.inters.XYBindPhoneCallback;
import com.xy.xypay.inters.XYGameUrlCallback;
import com.xy.xypay.inters.XYLoginCallback;
import com.xy.xypay.inters.XYLogoutCallback;
import com.xy.xypay.inters.XYRecfectCallback;

/**
 * 接口集合类
 */
public interface BaseAnchor {
    /**
     * 设置上下文
     *
     * @param application application
     * @param activity    activity
     */
    public void init(Application application, Activity activity);

    /**
     * 是否初始化
     */
    public boolean isInit();

    /**
     * 登陆
     *
     * @param context  context
     * @param callback callback
     */
    public void login(Context context, XYLoginCallback callback);

    /**
     * 显示绑定手机
     *
     * @param context  context
     * @param callback callback
     */
    public void showBindPhone(Context context, XYBindPhoneCallback callback);

    /**
     * 绑定手机
     *
     * @param context  context
     * @param callback callback
     */
    public void getBindPhone(Context context, XYBindPhoneCallback callback);

    /**
     * 切换账号
     *
     * @param context  context
     * @param callback callback
     */
    public void changAccount(Context context, XYLoginCallback callback);

    /**
     * 登出
     *
     * @param context  context
     * @param callback callback
     */
    public void logout(Context context, XYLogoutCallback callback);

    /**
     * 用户中心
     *
     * @param context context
     */
    public void userInfo(Context context);

    /**
     * 热激活
     *
     * @param context
     * @param deepLink
     */
    public void hotActivation(Context context, String deepLink);

    /**
     * 设置上下文句柄
     *
     * @param handler handler
     */
    public void setHandler(Handler handler);

    /**
     * 进入游戏
     *
     * @param serverID   服务器id
     * @param roleID     角色id
     * @param roleName   角色名称
     * @param balance    账户余额
     * @param vip        角色vip
     */
    public void roleLogin(String serverID, String roleID, String roleName, String balance, String vip);

    /**
     * 游戏事件
     *
     * @param gameEventData gameEventData
     */
    public void gameEventData(GameEventData gameEventData);

    /**
     * 创建角色
     *
     * @param serverID 服务器id
     * @param roleID   角色id
     * @param roleName 角色名称
     */
    public void createRole(String serverID, String roleID, String roleName);

    /**
     * 第三方游戏返回游戏链接
     *
     * @param gameId        游戏id
     * @param thirdUserName 第三方用户登陆帐号
     * @param callback      游戏页面链接回调
     */
    public void getH5GameUrl(String gameId, String thirdUserName, XYGameUrlCallback callback);

    /**
     * 展示隐私协议
     *
     * @param fragmentManager fragmentManager
     */
    public void showPrivacy(FragmentManager fragmentManager);

    /**
     * 显示断线重连提示框
     */
    public void showFloatWindow(Context context);

    /**
     * 隐藏断线重连提示框
     */
    public void hideFloatWindow(Context context);

    /**
     * 是否实名
     *
     * @return boolean
     */
    public boolean isRealNamePermission();

    /**
     * 实名认证
     */
    public void reflectRealName(Context context, XYRecfectCallback xyRecfectCallback);

    /**
     * 防沉迷提示信息
     */
    public String isAdult();

    /**
     * 获取年龄
     */
    public String getUserAge();

}
