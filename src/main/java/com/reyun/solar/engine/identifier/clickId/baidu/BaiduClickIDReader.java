/*
 * Returns a campaign ID, trying the preference cache first and otherwise reading a payload from
 * the app's own APK file. The payload has its double quotes and '#' characters stripped, is
 * Base64-decoded and parsed as JSON, and its bd_vid value is cached for later calls. A missing APK
 * path and any decoding or parsing failure yield an empty string.
 */
package com.reyun.solar.engine.identifier.clickId.baidu;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.text.TextUtils;
import android.util.Base64;

import com.reyun.solar.engine.utils.DebugAssert;
import com.reyun.solar.engine.utils.SharedPreferenceManager;
import com.reyun.solar.engine.utils.SolarEngineLogger;

import java.io.File;

import org.json.JSONObject;

/** 
 * 百度营销归因数据获取类
 *
 */
public final class BaiduClickIDReader {

    public static String get(Context context) {
        //from cache
        String bdClickId = SharedPreferenceManager.getInstance().getString("baidu_campaign_id", null);
        SolarEngineLogger.debug("BaiduClickIDReader", "cached Baidu campaignID: " + bdClickId);
        // An empty cached value counts as missing, so the APK is read again.
        if (!TextUtils.isEmpty(bdClickId)) {
            return bdClickId;
        }

        String apkPath = getApkPath(context);
        if (TextUtils.isEmpty(apkPath)) {
            DebugAssert.emit("apkPath is null");
            return "";
        }

        //从apk中取值
        String raw;
        if (!TextUtils.isEmpty(apkPath)) {
            raw = getRaw(new File(apkPath));
        } else {
            raw = null;
        }

        String encoded;
        if (!TextUtils.isEmpty(raw)) {
            // Strips every double quote and '#', so a raw value of "ab#c" becomes abc before
            // Base64 decoding.
            encoded = raw.replaceAll("\"", "");
            encoded = encoded.replaceAll("#", "");
        } else {
            encoded = raw;
        }

        String campaignID = "";
        try {
            if (!TextUtils.isEmpty(encoded)) {
                // Invalid Base64 or invalid JSON throws, which is caught below and gives "".
                byte[] decoded = Base64.decode(encoded.getBytes(), Base64.NO_WRAP);
                String decodeData = new String(decoded);

                JSONObject jsonBaiduMap = new JSONObject(decodeData);
                // The cache is written only when bd_vid is present; a payload without it returns
                // "" and leaves the cache untouched, so the next call repeats the APK read.
                if (jsonBaiduMap.has("bd_vid")) {
                    campaignID = jsonBaiduMap.optString("bd_vid", "");
                    SolarEngineLogger.debug("BaiduClickIDReader", "BaiduAction.getCampaignID() = " + campaignID);
                    SharedPreferenceManager.getInstance().putString("baidu_campaign_id", campaignID);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            campaignID = "";
        }
        return campaignID;
    }

    /**
     * Returns the installed APK path from ApplicationInfo.sourceDir, or null when the info is
     * missing or the lookup throws.
     */
    public static String getApkPath(Context context) {
        try {
            ApplicationInfo applicationInfo = context.getApplicationInfo();
            if (applicationInfo == null) {
                return null;
            }

            return applicationInfo.sourceDir;
        } catch (Exception e) {
            SolarEngineLogger.warn("BaiduClickIDReader异常", e.getMessage());

            return null;
        }
    }

    public static String getRaw(File f) {
        // Delegates to PayloadReader with a fixed numeric key; a null or empty result makes get
        // return "".
        return PayloadReader.getString(f, 1896449981);
    }
}
