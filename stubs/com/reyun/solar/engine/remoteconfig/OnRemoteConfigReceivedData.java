package com.reyun.solar.engine.remoteconfig;

/** Stand-in for the SolarEngine SDK's remote-config callback (see RCGlobal). */
public interface OnRemoteConfigReceivedData {
    void onResult(Object data);
}
