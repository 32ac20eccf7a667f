package com.reyun.solar.engine.remoteconfig;

import org.json.JSONObject;

/**
 * Stand-in for the SolarEngine SDK's remote-config state (its config server is not here): remote
 * config is supported once initialised, and the properties it is given are kept.
 */
public class RCGlobal {
    private static final RCGlobal INSTANCE = new RCGlobal();
    public boolean isSupportRc;
    public JSONObject userProperties;
    public JSONObject eventProperties;

    public static RCGlobal getInstance() {
        return INSTANCE;
    }

    public void rcInitialize() {
        isSupportRc = true;
    }

    public void setRemoteConfigUserProperties(JSONObject userProperties) {
        this.userProperties = userProperties;
    }

    public void setRemoteConfigEventProperties(JSONObject eventProperties) {
        this.eventProperties = eventProperties;
    }
}
