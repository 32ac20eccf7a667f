package com.reyun.solar.engine.remoteconfig;

import com.reyun.solar.engine.remoteconfig.flow.UserDefaultHelper;

import org.json.JSONObject;

/**
 * Stand-in for the SolarEngine SDK's synchronous remote-config reads. With no config server the
 * values are the default config the app set.
 */
public class RCFast {
    private static final RCFast INSTANCE = new RCFast();

    public static RCFast getInstance() {
        return INSTANCE;
    }

    public JSONObject getRemoteConfigValueFast() {
        return UserDefaultHelper.getInstance().values();
    }

    public Object getRemoteConfigValueFromKeyFast(String key) {
        return getRemoteConfigValueFast().opt(key);
    }

    @SuppressWarnings("unchecked")
    public <V> V getRemoteConfigValueFromKeyFast(String key, V defaultValue) {
        Object value = getRemoteConfigValueFromKeyFast(key);
        return value == null ? defaultValue : (V) value;
    }
}
