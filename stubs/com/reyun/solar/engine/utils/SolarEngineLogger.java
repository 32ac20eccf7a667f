package com.reyun.solar.engine.utils;

import android.util.Log;

/** Stand-in for the SolarEngine SDK's logger: writes to the Android log. */
public class SolarEngineLogger {
    public static void debug(String tag, String message) {
        Log.d(tag, message);
    }

    public static void warn(String tag, String message) {
        Log.w(tag, message);
    }

    public static void error(String tag, String message) {
        Log.e(tag, message);
    }

    public static void error(String tag, String message, Throwable throwable) {
        Log.e(tag, message, throwable);
    }
}
