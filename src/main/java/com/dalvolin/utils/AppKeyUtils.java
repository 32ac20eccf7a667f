/*
 * Resolves two identifiers for the app, an app key and a channel code. Each first asks
 * ChannelUtils for a field parsed from an APK entry name, and only when that is empty reads an
 * integer from the manifest meta-data. The meta-data lookup can throw NameNotFoundException, which
 * both methods pass on to the caller.
 */
package com.dalvolin.utils;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;

public class AppKeyUtils {

    public static String getAppKey(Context context) throws PackageManager.NameNotFoundException {
        // getChannel yields the second underscore-separated field of the matching META-INF entry
        // name, or "" when there is no such entry.
        String channelString = ChannelUtils.getChannel(context);
        if (StringUtils.isEmpty(channelString)) {
            PackageManager packageManager = context.getPackageManager();
            ApplicationInfo applicationInfo =
                    packageManager.getApplicationInfo(context.getPackageName(),
                            PackageManager.GET_META_DATA);
            // Stays "" when the manifest has no meta-data; a missing key yields "0".
            if (applicationInfo.metaData != null) {
                int channel = applicationInfo.metaData.getInt("XOPENSDK_APPKEY");
                channelString = channel + "";
            }
        }
        return channelString;
    }


    public static String getChannelCode(Context context) throws PackageManager.NameNotFoundException {
        // getChannelId yields the third field of the same entry name, so this code and the app key
        // can come from one entry.
        String channelString = ChannelUtils.getChannelId(context);
        if (StringUtils.isEmpty(channelString)) {
            PackageManager packageManager = context.getPackageManager();
            ApplicationInfo applicationInfo = packageManager.getApplicationInfo(context.getPackageName(),
                    PackageManager.GET_META_DATA);
            Bundle metaData = applicationInfo.metaData;
            if (metaData != null) {
                // Same fallback as getAppKey but under "qd_code": a missing key gives "0", and no
                // meta-data leaves "".
                channelString = String.valueOf(metaData.getInt("qd_code"));
            }

        }
        return channelString;
    }


}
