package com.reyun.solar.engine.remoteconfig.api;

import com.reyun.solar.engine.remoteconfig.OnRemoteConfigReceivedData;
import com.reyun.solar.engine.remoteconfig.OnRemoteConfigReceivedGenericsData;
import com.reyun.solar.engine.remoteconfig.RCFast;
import com.reyun.solar.engine.remoteconfig.RemoteConfigManager;

/**
 * Stand-in for the SolarEngine SDK's remote-config request. With no config server it answers from
 * the values RCFast holds; the reserved fetch-all key answers all of them.
 */
public class GetRemoteConfigService {
    public void requestRemoteConfig(String key, OnRemoteConfigReceivedData callback) {
        callback.onResult(RCFast.getInstance().getRemoteConfigValueFromKeyFast(key));
    }

    @SuppressWarnings("unchecked")
    public <V> void requestRemoteConfig(String key, V defaultValue, OnRemoteConfigReceivedGenericsData<V> callback) {
        if (RemoteConfigManager.PARAM_KEY_FETCH_ALL.equals(key)) {
            callback.onResult((V) RCFast.getInstance().getRemoteConfigValueFast());
        } else {
            callback.onResult(RCFast.getInstance().getRemoteConfigValueFromKeyFast(key, defaultValue));
        }
    }
}
