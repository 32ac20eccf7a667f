package com.luy.event.util;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;

/**
 * The TalkingData app and channel ids, read from the manifest meta-data TD_APP_ID and
 * TD_CHANNEL_ID; "" when they are not set.
 */
public class ToutiaoLog {

	public static String getTD_APP_ID(Context context) {
		return getMetaData(context, "TD_APP_ID");
	}

	public static String getTD_CHANNEL_ID(Context context) {
		return getMetaData(context, "TD_CHANNEL_ID");
	}

	private static String getMetaData(Context context, String key) {
		try {
			ApplicationInfo applicationInfo = context.getPackageManager().getApplicationInfo(
					context.getPackageName(), PackageManager.GET_META_DATA);
			Bundle metaData = applicationInfo.metaData;
			if (metaData != null && metaData.get(key) != null) {
				return String.valueOf(metaData.get(key));
			}
		} catch (PackageManager.NameNotFoundException e) {
		}
		return "";
	}
}
