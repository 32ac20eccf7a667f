package com.reyun.solar.engine.remoteconfig.util;

import org.json.JSONArray;
import org.json.JSONObject;

/** Stand-in for the SolarEngine SDK's remote-config argument checks. */
public class RCCheckUtil {
    public static boolean checkDefaultConfig(JSONArray defaultConfig) {
        if (defaultConfig == null || defaultConfig.length() == 0) {
            return false;
        }
        for (int i = 0; i < defaultConfig.length(); i++) {
            JSONObject item = defaultConfig.optJSONObject(i);
            if (item == null || item.optString("name").isEmpty() || !item.has("value")) {
                return false;
            }
        }
        return true;
    }

    public static boolean checkUserProperties(JSONObject userProperties) {
        return userProperties != null;
    }

    public static boolean checkEventProperties(JSONObject eventProperties) {
        return eventProperties != null;
    }
}
