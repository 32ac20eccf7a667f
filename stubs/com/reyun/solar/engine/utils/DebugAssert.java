package com.reyun.solar.engine.utils;

import android.util.Log;

/** Stand-in for the SolarEngine SDK's debug assertion: logs the failed condition. */
public class DebugAssert {
    public static void emit(String message) {
        Log.e("DebugAssert", message);
    }
}
