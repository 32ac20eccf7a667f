/*
 * Reports whether the app may draw windows over other apps; below API 23 there is no runtime
 * check, so it answers true.
 */
package com.ralvinex.utils;

import android.content.Context;
import android.os.Build;
import android.provider.Settings;

public class FloatWindowPermissionUtils {

    public static boolean hasFloatPermission(Context context) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            return true;
        }
        return Settings.canDrawOverlays(context);
    }
}
