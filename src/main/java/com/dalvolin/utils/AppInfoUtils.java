/*
 * Looks up the running app's own ApplicationInfo through the PackageManager, keyed by the
 * context's package name, and returns either its display label or its package name. Both methods
 * catch NameNotFoundException and then go on to use the looked-up object.
 */
package com.dalvolin.utils;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

public class AppInfoUtils {

    public static String getAppName(Context context) {
        PackageManager packageManager = null;
        ApplicationInfo applicationInfo = null;
        try {
            packageManager = context.getPackageManager();
            applicationInfo = packageManager.getApplicationInfo(context.getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
        }
        // getApplicationLabel returns a CharSequence, which is cast to String here.
        return (String) packageManager.getApplicationLabel(applicationInfo);
    }

    public static String getAppPackageName(Context context) {
        ApplicationInfo applicationInfo = null;
        try {
            applicationInfo =
                    context.getPackageManager().getApplicationInfo(context.getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
        }
        return applicationInfo.packageName;

    }
}
