package com.reyun.solar.engine;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the SolarEngine analytics SDK (its backend is not here): it keeps the app context
 * for the SDK's own helpers and records every event it is given in {@link #tracked}.
 */
public class SolarEngineManager {
    private static final SolarEngineManager INSTANCE = new SolarEngineManager();
    public final List<Object> tracked = new ArrayList<>();
    private Context context;
    private SolarEngineConfig config;

    public static SolarEngineManager getInstance() {
        return INSTANCE;
    }

    public Context getContext() {
        return context;
    }

    public void preInit(Context context, String appKey) {
        this.context = context.getApplicationContext();
    }

    public void initialize(Context context, String appKey, SolarEngineConfig config, OnInitializationCallback callback) {
        this.context = context.getApplicationContext();
        this.config = config;
        callback.onInitializationCompleted(0);
    }

    public void trackAppRegister(Object model) {
        tracked.add(model);
    }

    public void trackAppLogin(Object model) {
        tracked.add(model);
    }

    public void trackPurchase(Object model) {
        tracked.add(model);
    }
}
