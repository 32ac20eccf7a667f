package com.reyun.solar.engine.infos;

import org.json.JSONObject;

/** Stand-in for the SolarEngine SDK's login event (see SolarEngineManager). */
public class SELoginEventModel {
    public final String type;
    public final String status;
    public final JSONObject properties;

    public SELoginEventModel(String type, String status, JSONObject properties) {
        this.type = type;
        this.status = status;
        this.properties = properties;
    }

    @Override
    public String toString() {
        return "login " + type + " " + status + " " + properties;
    }
}
