package com.ralvinex.utils;

import android.content.Context;
import android.content.pm.PackageManager;

import com.dalvolin.utils.AppKeyUtils;

public class AppVersionUtils {

    /**
     * The app key: the channel of the APK entry, else the XOPENSDK_APPKEY meta-data.
     */
    public static String getAppId(Context context) throws PackageManager.NameNotFoundException {
        return AppKeyUtils.getAppKey(context);
    }

    /**
     * The channel code: the channel id of the APK entry, else the qd_code meta-data.
     */
    public static String getAds(Context context) throws PackageManager.NameNotFoundException {
        return AppKeyUtils.getChannelCode(context);
    }

    public static int getVersionCode(Context context) throws PackageManager.NameNotFoundException {
        return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
    }
}
