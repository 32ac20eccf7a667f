package com.reyun.solar.engine.utils;

import android.content.Context;
import android.content.SharedPreferences;

import com.reyun.solar.engine.SolarEngineManager;

/** Stand-in for the SolarEngine SDK's preference store, kept in the app context it was given. */
public class SharedPreferenceManager {
    private static final SharedPreferenceManager INSTANCE = new SharedPreferenceManager();

    public static SharedPreferenceManager getInstance() {
        return INSTANCE;
    }

    private SharedPreferences preferences() {
        return SolarEngineManager.getInstance().getContext().getSharedPreferences("solar_engine", Context.MODE_PRIVATE);
    }

    public String getString(String key, String defaultValue) {
        return preferences().getString(key, defaultValue);
    }

    public void putString(String key, String value) {
        preferences().edit().putString(key, value).apply();
    }
}
