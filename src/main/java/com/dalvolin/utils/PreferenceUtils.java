/*
 * Static getters and setters for the SDK's persisted values in a private SharedPreferences file.
 * Every call opens the file by name, and setters commit synchronously. Defaults differ by key:
 * most strings default to "", the ad and resource-id values to "-1", and a few ints and booleans
 * to fixed values. Some getters fall back to other sources when the stored value is empty, and
 * those results are not written back. The beta-plugin flag is kept in a separate "settings" file.
 */
package com.dalvolin.utils;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.content.pm.PackageManager.NameNotFoundException;

public class PreferenceUtils {

    /**
     * Name of the preferences file that holds every key here except the beta-plugin flag.
     */
    private static final String SHARE_NAME = "com.xylogin.token";

    private static final String APP_ID = "appid";
    private static final String AD = "x_ad";
    private static final String TOKEN = "token";
    private static final String NICK = "nick";
    private static final String IS_ACTIVATION = "activation";
    private static final String HAS_SDK_ACTIVATION = "sdk_activation";
    private static final String PLUINGVERSIONNAME = "pluginVersionName";
    private static final String PLUINGVERSIONID = "pluginVersionCode";
    private static final String USERLIST = "userlist";
    private static final String PHONEUSERLIST = "phoneuserlist";
    private static final String USERNAME = "userName";
    private static final String LASTUSERLOGIN = "lastUserlogin";
    private static final String LASTPHONELOGIN = "lastPhoneLogin";
    private static final String MACADDR = "macaddr";
    private static final String IMEI = "imei";
    // 动态加载测试版本插件
    private static final String USE_BETA_PLUGIN = "useBetaPlugin";
    private static final String UID = "uid";
    private static final String LODING = "loding";

    private static final String GRAVITY = "gravity";

    /**
     * Returns 0 until a gravity value has been stored.
     */
    public static int getGravity(Context context) {
        return getIntSharPrefence(context, GRAVITY, 0);
    }

    /**
     * Opens the preferences on each call. SharedPreferences.getString throws ClassCastException if
     * the key holds a non-string value.
     */
    private static String getStrngSharPrefence(Context context, String key, String defValue) {

        SharedPreferences perfenreces = context.getSharedPreferences(SHARE_NAME, Activity.MODE_PRIVATE);
        return perfenreces.getString(key, defValue);
    }

    /**
     * Same pattern as the string reader; a key stored as a non-int makes getInt throw
     * ClassCastException.
     */
    private static int getIntSharPrefence(Context context, String key, int defValue) {

        SharedPreferences perfenreces = context.getSharedPreferences(SHARE_NAME, Activity.MODE_PRIVATE);
        return perfenreces.getInt(key, defValue);
    }

    /**
     * Returns "2.1.4" until a version name is stored.
     */
    public static String getPluginVersionName(Context ctx) {
        return getStrngSharPrefence(ctx, PLUINGVERSIONNAME, "2.1.4");
    }

    /**
     * Returns 14 until a version code is stored.
     */
    public static int getPluginVersionCode(Context ctx) {
        return getIntSharPrefence(ctx, PLUINGVERSIONID, 14);
    }


    /**
     * commit() writes to disk synchronously, blocking the calling thread, and its success flag is
     * ignored.
     */
    private static void setStringSharePrefence(Context context, String key, String value) {

        SharedPreferences perfenreces = context.getSharedPreferences(SHARE_NAME, Activity.MODE_PRIVATE);
        Editor editor = perfenreces.edit(); // 获取编辑器
        editor.putString(key, value);
        editor.commit();// 提交修改
    }

    private static void setIntSharePrefence(Context context, String key, int value) {

        SharedPreferences perfenreces = context.getSharedPreferences(SHARE_NAME, Activity.MODE_PRIVATE);
        Editor editor = perfenreces.edit(); // 获取编辑器
        editor.putInt(key, value);
        editor.commit();// 提交修改
    }

    public static void setPluginVersionName(Context ctx, String value) {

        setStringSharePrefence(ctx, PLUINGVERSIONNAME, value);
    }

    public static void setPluginVersionCode(Context ctx, int value) {

        setIntSharePrefence(ctx, PLUINGVERSIONID, value);
    }

    public static void setToken(Context context, String token) {

        setStringSharePrefence(context, TOKEN, token);
    }

    /**
     * Returns "" when no token has been stored.
     */
    public static String getToken(Context ctx) {

        return getStrngSharPrefence(ctx, TOKEN, "");
    }

    public static void setUid(Context context, String uid) {

        setStringSharePrefence(context, UID, uid);
    }

    public static String getUid(Context ctx) {

        return getStrngSharPrefence(ctx, UID, "");
    }

    public static void setNick(Context context, String nick) {

        setStringSharePrefence(context, NICK, nick);
    }

    public static String getNick(Context ctx) {

        return getStrngSharPrefence(ctx, NICK, "");
    }


    /**
     *
     * isEncry:(获取是否做了加密)
     */
    public static boolean isEncry(Context context) {
        // A null context gives false, a missing "encry" key gives true, and any exception, such as
        // the key holding a non-boolean, gives false.
        if (context == null) {
            return  false;
        }
        try {
            SharedPreferences perfenreces = context.getSharedPreferences(SHARE_NAME, Activity.MODE_PRIVATE);
            return perfenreces.getBoolean("encry", true);
        }catch (Exception e){

        }
        return false;

    }

    /**
     * Defaults to false when the flag has never been set.
     */
    public static boolean isActivation(Context ctx) {

        SharedPreferences perfenreces = ctx.getSharedPreferences(SHARE_NAME, Activity.MODE_PRIVATE);
        return perfenreces.getBoolean(IS_ACTIVATION, false);
    }

    public static void setActivation(Context ctx, boolean check) {

        SharedPreferences perfenreces = ctx.getSharedPreferences(SHARE_NAME, Activity.MODE_PRIVATE);
        Editor editor = perfenreces.edit(); // 获取编辑器
        editor.putBoolean(IS_ACTIVATION, check);
        editor.commit();// 提交修改
    }

    /**
     * Uses its own key, separate from the activation flag above, and also defaults to false.
     */
    public static boolean isSDKActivation(Context ctx) {

        SharedPreferences perfenreces = ctx.getSharedPreferences(SHARE_NAME, Activity.MODE_PRIVATE);
        return perfenreces.getBoolean(HAS_SDK_ACTIVATION, false);
    }

    public static void setSDKActivation(Context ctx, boolean check) {

        SharedPreferences perfenreces = ctx.getSharedPreferences(SHARE_NAME, Activity.MODE_PRIVATE);
        Editor editor = perfenreces.edit(); // 获取编辑器
        editor.putBoolean(HAS_SDK_ACTIVATION, check);
        editor.commit();// 提交修改
    }



    public static void setAppid(Context context, String appid) {

        SharedPreferences perfenreces = context.getSharedPreferences(SHARE_NAME, Activity.MODE_PRIVATE);
        Editor editor = perfenreces.edit(); // 获取编辑器
        editor.putString(APP_ID, appid);
        editor.commit();// 提交修改
    }

    /**
     * If no value is stored, or "" was stored, the value is looked up through
     * AppKeyUtils.getAppKey on every call. When that throws NameNotFoundException, "" is returned.
     */
    public static String getAppid(Context context) {

        String appid = "";
        appid = getStrngSharPrefence(context, APP_ID, appid);
        if ("".equals(appid)) {
            try {
                appid = AppKeyUtils.getAppKey(context);
            } catch (NameNotFoundException e) {
                e.printStackTrace();
            }
        }
        return appid;
    }

    public static void setAd(Context context, String ad) {

        SharedPreferences perfenreces = context.getSharedPreferences(SHARE_NAME, Activity.MODE_PRIVATE);
        Editor editor = perfenreces.edit(); // 获取编辑器
        editor.putString(AD, ad);
        editor.commit();// 提交修改
    }

    /**
     * Defaults to "-1", unlike most string keys here, which default to "".
     */
    public static String getAd(Context context) {

        SharedPreferences perfenreces = context.getSharedPreferences(SHARE_NAME, Activity.MODE_PRIVATE);
        String defValue = "-1";
        return perfenreces.getString(AD, defValue);
    }

    /**
     * Reads nothing from preferences: it returns the channel code from AppKeyUtils, or "" when
     * that lookup throws NameNotFoundException.
     */
    public static String getAds(Context context) {

        try {
            return AppKeyUtils.getChannelCode(context);
        } catch (NameNotFoundException e) {
            e.printStackTrace();
            return "";
        }
    }

    /**
     * The "resource_id" key is a literal, not a constant, so it must match the literal in
     * getResourceId.
     */
    public static void setResourceId(Context context, String resourceId) {

        SharedPreferences perfenreces = context.getSharedPreferences(SHARE_NAME, Activity.MODE_PRIVATE);
        Editor editor = perfenreces.edit(); // 获取编辑器
        editor.putString("resource_id", resourceId);
        editor.commit();// 提交修改
    }

    /**
     * Returns "-1" when unset. DalvoLinAnchor.check() treats "-1" or an empty value as not logged in,
     * so storing either one makes payment fail with code 1012.
     */
    public static String getResourceId(Context context) {

        SharedPreferences perfenreces = context.getSharedPreferences(SHARE_NAME, Activity.MODE_PRIVATE);
        String defValue = "-1";
        return perfenreces.getString("resource_id", defValue);
    }

    /**
     * The whole list is stored as one string. Its format is up to the caller, and each call
     * replaces the previous value.
     */
    public static void setUserList(Context ctx, String str) {

        setStringSharePrefence(ctx, USERLIST, str);
    }

    public static String getUserList(Context ctx) {

        return getStrngSharPrefence(ctx, USERLIST, "");
    }

    public static void setPhoneUserList(Context ctx, String str) {

        setStringSharePrefence(ctx, PHONEUSERLIST, str);
    }

    public static String getPhoneUserList(Context ctx) {

        return getStrngSharPrefence(ctx, PHONEUSERLIST, "");
    }

    public static void setUserName(Context ctx, String str) {

        setStringSharePrefence(ctx, USERNAME, str);
    }

    public static String getUserName(Context ctx) {

        return getStrngSharPrefence(ctx, USERNAME, "");
    }

    public static void setLastUserLogin(Context ctx, String username) {

        setStringSharePrefence(ctx, LASTUSERLOGIN, username);
    }

    public static String getLastUserLogin(Context ctx) {

        return getStrngSharPrefence(ctx, LASTUSERLOGIN, "");
    }

    public static void setLastPhoneLogin(Context ctx, String phone) {

        setStringSharePrefence(ctx, LASTPHONELOGIN, phone);
    }

    public static String getLastPhoneLogin(Context ctx) {

        return getStrngSharPrefence(ctx, LASTPHONELOGIN, "");
    }

    public static void setMacAddr(Context ctx, String macAddr) {

        setStringSharePrefence(ctx, MACADDR, macAddr);
    }

    /**
     * When nothing is stored, the address comes from MacAddressUtils on every call, because the
     * result is not saved.
     */
    public static String getMacAddr(Context ctx) {

        String str = getStrngSharPrefence(ctx, MACADDR, "");
        if ("".equals(str)) {
            str = MacAddressUtils.getMacAddress(ctx);
        }
        return str;
    }

    public static void setIMEI(Context ctx, String imei) {

        setStringSharePrefence(ctx, IMEI, imei);
    }

    /**
     * Tries three sources in turn: the stored value, then MacAddressUtils.getDeviceId2, then
     * getMacAddr. For example, with nothing stored and an empty device id, it returns the MAC
     * address. A null context or any exception along the way returns "".
     */
    public static String getIMEI(Context ctx) {
        if (ctx == null) {
            return "";
        }
        try {
            String str = getStrngSharPrefence(ctx, IMEI, "");
            if (StringUtils.isEmpty(str)) {
                str = MacAddressUtils.getDeviceId2(ctx);
            }
            if (StringUtils.isEmpty(str)) {
                str = getMacAddr(ctx);
            }
            return str;
        }catch (Exception e){
            return "";
        }
    }

    /**
     * Defaults to true, unlike the other boolean flags here, which default to false.
     */
    public static boolean getLoding(Context ctx) {

        SharedPreferences perfenreces = ctx.getSharedPreferences(SHARE_NAME, Activity.MODE_PRIVATE);
        return perfenreces.getBoolean(LODING, true);
    }

    /**
     * A null Boolean here would fail when unboxed for putBoolean.
     */
    public static void setLoding(Context ctx, Boolean loding) {

        SharedPreferences perfenreces = ctx.getSharedPreferences(SHARE_NAME, Activity.MODE_PRIVATE);
        Editor editor = perfenreces.edit(); // 获取编辑器
        editor.putBoolean(LODING, loding);
        editor.commit();// 提交修改
    }

    /**
     * Reads from the "settings" file, not SHARE_NAME, so only setUseBetaPlugin changes what this
     * returns.
     */
    public static boolean isUseBetaPlugin(Context ctx) {

        SharedPreferences perfenreces = ctx.getSharedPreferences("settings", Activity.MODE_PRIVATE);
        return perfenreces.getBoolean(USE_BETA_PLUGIN, false);
    }

    public static void setUseBetaPlugin(Context ctx, boolean check) {

        SharedPreferences perfenreces = ctx.getSharedPreferences("settings", Activity.MODE_PRIVATE);
        Editor editor = perfenreces.edit(); // 获取编辑器
        editor.putBoolean(USE_BETA_PLUGIN, check);
        editor.commit();// 提交修改
    }
}
