/*
 * Looks up resource ids by type and name in the calling app's own package through
 * Resources.getIdentifier. Each static call refreshes the shared static context, resources and
 * package name from the context passed in. A null context keeps the last values.
 */
package com.ralvinex.utils;

import android.content.Context;
import android.content.res.Resources;

/**
 * 资源文件解析工具类
 * 
 */
public class ResourceUtils {
	private static String packageName;

	private static Context appContext;
	private static Resources resources;

	/**
	 * A lazily created singleton; the instance holds no state of its own.
	 */
	private static class InstanceHolder {
		private static ResourceUtils instance = new ResourceUtils();
	}

	/**
	 * 获取资源Id
	 * 
	 * @param context
	 * @param type
	 *            对应各个资源类型,如drawanle/string
	 * @param name
	 *            对应R.java中的名称
	 * @return 识别号
	 */
	public static int getResourceId(Context context, String type, String name) {
		return getInstance(context).getResourceId(type, name);
	}

	public static ResourceUtils getInstance(Context context) {
		ResourceUtils instance = InstanceHolder.instance;
		init(context);
		return instance;
	}

	private static void init(Context context) {
		if (context != null) {
			appContext = context.getApplicationContext();
			resources = appContext.getResources();
			packageName = appContext.getPackageName();
		}
	}

	private ResourceUtils() {
	}

	/**
	 * 获取资源Id
	 * 
	 * @param type
	 *            对应各个资源类型,如drawanle/string
	 * @param name
	 *            对应R.java中的名称
	 * @return 识别号
	 */
	public int getResourceId(String type, String name) {
		// Returns 0 both before any non-null context has been given and when getIdentifier finds
		// no match.
		if (null != resources) {
			return resources.getIdentifier(name, type, packageName);
		}
		return 0;
	}
}
