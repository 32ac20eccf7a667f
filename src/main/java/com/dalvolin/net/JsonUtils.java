/*
 * Reads single values out of a JSON object string and returns a fallback instead of throwing.
 */
package com.dalvolin.net;

import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

public class JsonUtils {

	/**
	 * Returns -1 when parsing fails or the key is missing or not numeric, so a real -1 cannot be
	 * told apart.
	 */
	public static int getIntValue(String json,String key){
		int result = -1;
		JSONObject obj = JsonUtils.parseObject(json);
		if(obj != null ){
			try {
				result = obj.getInt(key);
			} catch (JSONException e) {
			return -1;
			}
		}
		return result;
	}
	
	/**
	 * Anything that is not a top-level object, such as an array, fails the cast and yields null.
	 */
	public static JSONObject parseObject(String json){
		JSONObject value = null;
		try {
			value = (JSONObject) new JSONTokener(json).nextValue();
		} catch (Throwable e) {
			value = null;
		}
		return value;
	}
	
	/**
	 * Returns an empty string on any failure.
	 */
	public static String getStringValue(String json,String key){
		String result = "";
		JSONObject obj = JsonUtils.parseObject(json);
		if(obj != null ){
			try {
				result = obj.get(key).toString();
			} catch (Throwable e) {
				result = "";
			}
		}
		return result;
	}
	
}
