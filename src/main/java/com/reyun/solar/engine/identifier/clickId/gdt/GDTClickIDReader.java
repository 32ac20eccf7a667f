/*
 * Returns a click ID, first from the preference cache and otherwise by reflectively calling
 * GDTAction.getClickID(Context) when that class is on the classpath. A non-empty result is cached,
 * and failures inside the reflective call return an empty string.
 */
package com.reyun.solar.engine.identifier.clickId.gdt;

import android.content.Context;
import android.text.TextUtils;

import com.reyun.solar.engine.utils.SharedPreferenceManager;
import com.reyun.solar.engine.utils.SolarEngineLogger;

import java.lang.reflect.Method;

public final class GDTClickIDReader {

    public static String TAG = "GDTClickIDReader";

    public static String get(Context context) {
        //from cache
        String gdtClickId = SharedPreferenceManager.getInstance().getString("gdt_click_id", null);
        SolarEngineLogger.debug(TAG, "cached GDT clickID: " + gdtClickId);
        if (!TextUtils.isEmpty(gdtClickId)) {
            return gdtClickId;
        }

        String clickId = "";
        try {
            //from gdt
            Class<?> gdtActionClass = Class.forName("com.qq.gdt.action.GDTAction");
            Method method = gdtActionClass.getMethod("getClickID", Context.class);
            // invoke(null, ...) needs getClickID to be static; an instance method or a non-String
            // result throws and falls to the general catch below.
            clickId = (String) method.invoke(null, context);
            SolarEngineLogger.debug(TAG, "GDTAction.getClickID() = " + clickId);

            // 如果取到有效值，更新缓存
            if (!TextUtils.isEmpty(clickId)) {
                SharedPreferenceManager.getInstance().putString("gdt_click_id", clickId);
                return clickId;
            }
        } catch (ClassNotFoundException e) {
            // GDTAction 类不存在
            SolarEngineLogger.warn(TAG, "GDTAction class not found");
        } catch (NoSuchMethodException e) {
            // getClickID 方法不存在
            SolarEngineLogger.error(TAG, "getClickID method not found");
        } catch (Exception e) {
            // 其他所有异常（包括 SecurityException）
            SolarEngineLogger.error(TAG, "Error invoking getClickID", e);
        }
        return "";
    }
}
