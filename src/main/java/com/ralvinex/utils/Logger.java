/*
 * Wraps android.util.Log behind a flag that init sets from the application's debuggable bit; until
 * init runs every call is silent, and the one-argument forms log under the shared tag.
 */
package com.ralvinex.utils;

import android.app.Application;
import android.content.pm.ApplicationInfo;
import android.util.Log;

/**
 * Logs only when the application is debuggable.
 */
public class Logger {
    private static final String TAG = "xy";
    private static boolean debug = false;

    public static void init(Application app) {
        // Masks out FLAG_DEBUGGABLE; any nonzero result means the app is marked debuggable.
        debug = (app.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0;
    }

    public static boolean isDebug() {
        return debug;
    }

    public static void d(String msg) {
        d(TAG, msg);
    }

    public static void d(String tag, String msg) {
        if (debug) {
            Log.d(tag, msg);
        }
    }

    public static void e(String msg) {
        e(TAG, msg);
    }

    public static void e(String tag, String msg) {
        if (debug) {
            Log.e(tag, msg);
        }
    }
}
