package com.reyun.solar.engine.remoteconfig.flow;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/** Stand-in for the SolarEngine SDK's default remote config: items {"name": key, "value": value}. */
public class UserDefaultHelper {
    private static final UserDefaultHelper INSTANCE = new UserDefaultHelper();
    private final JSONObject values = new JSONObject();

    public static UserDefaultHelper getInstance() {
        return INSTANCE;
    }

    public synchronized void setRemoteDefaultConfig(JSONArray defaultConfig) {
        for (int i = 0; i < defaultConfig.length(); i++) {
            JSONObject item = defaultConfig.optJSONObject(i);
            try {
                values.put(item.optString("name"), item.opt("value"));
            } catch (JSONException e) {
                throw new IllegalArgumentException(e);
            }
        }
    }

    public synchronized JSONObject values() {
        return values;
    }
}
