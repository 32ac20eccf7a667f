package com.reyun.solar.engine.remoteconfig;

/** Stand-in for the SolarEngine SDK's typed remote-config callback (see RCGlobal). */
public interface OnRemoteConfigReceivedGenericsData<T> {
    void onResult(T data);
}
