/*
 * Static helpers that parse a JSON text and read single fields, turning every parse or lookup
 * failure into a fixed fallback value instead of an exception.
 */
package com.ralvinex.net;

import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

public class JsonHelper {

    public static JSONObject getJSONObject(String str)
    {
        JSONObject jsonObject = null;
        try
        {
            // nextValue reads the first JSON value; if it is an array or a plain value the cast
            // throws, and that, like any other failure, yields null.
            jsonObject = (JSONObject) new JSONTokener(str).nextValue();
        }catch (Throwable e)
        {
            jsonObject = null;
        }
        return jsonObject;
    }
    
    public static String getJSONValueByKey(String str,String key)
    {
        String jsonValue = "";
        try {
            JSONObject json = getJSONObject(str);
            if(json != null)
            {
                // A missing key makes get throw, which ends in ""; a nested value comes back as
                // its JSON text, e.g. {"a":{"b":1}} with key "a" gives {"b":1}.
                jsonValue = json.get(key).toString();
            }
        } catch (Throwable e) {
            jsonValue = "";
        }
        
        return jsonValue;
    }

    /**
     * Returns -1 for unparseable text, a missing key or a non-numeric value, so a stored -1 cannot
     * be told apart from failure.
     */
    public static int getInt(String str,String key){
        int value = -1;
        try {
            JSONObject json = getJSONObject(str);
            if(json != null)
            {
                // getInt also accepts numeric strings and truncates fractions, e.g. "2.9" gives 2.
                value = json.getInt(key);
            }
        } catch (JSONException e) {
            value = -1;
        }
        return value;
    }
}
