package com.reyun.solar.engine;

/** Stand-in for the SolarEngine SDK's initialisation callback (see SolarEngineManager). */
public interface OnInitializationCallback {
    void onInitializationCompleted(int status);
}
