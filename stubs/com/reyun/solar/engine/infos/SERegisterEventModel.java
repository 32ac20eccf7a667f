package com.reyun.solar.engine.infos;

import org.json.JSONObject;

/** Stand-in for the SolarEngine SDK's register event (see SolarEngineManager). */
public class SERegisterEventModel {
    public final String type;
    public final String status;
    public final JSONObject properties;

    public SERegisterEventModel(String type, String status, JSONObject properties) {
        this.type = type;
        this.status = status;
        this.properties = properties;
    }

    @Override
    public String toString() {
        return "register " + type + " " + status + " " + properties;
    }
}
