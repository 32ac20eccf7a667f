/*
 * Gathers app facts for the SDK: IMEI and app name pass straight to helpers, while the meta-data
 * getters read the Bundle of the application's manifest meta-data.
 */
package com.solmera.sdk;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Bundle;

import com.dalvolin.utils.AppInfoUtils;
import com.ralvinex.utils.PreferenceUtils;

public class AppUtils {

    public static String getIMEI(Context context) {
        return PreferenceUtils.getIMEI(context);
    }

    public static String getAppName(Context context) {
        return AppInfoUtils.getAppName(context);
    }

    public static String getMetaString(Context context, String key) {
        return getMetaData(context).getString(key);
    }

    public static int getMetaInt(Context context, String key) {
        return getMetaData(context).getInt(key);
    }

    private static Bundle getMetaData(Context context) {
        try {
            return context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA).metaData;
        } catch (PackageManager.NameNotFoundException e) {
            // With the package not found, the getters read an empty Bundle, so getMetaString gives
            // null and getMetaInt gives 0 for any key.
            return Bundle.EMPTY;
        }
    }
}
