/*
 * Finds resource IDs by type and name at run time through Resources.getIdentifier, against the
 * application's own package. Each getInstance call refreshes the static application context,
 * resources and package name from the given context. The instance itself is a singleton held in a
 * lazily loaded holder class.
 */
package com.dalvolin.utils;

import android.content.Context;
import android.content.res.Resources;

public class ResourceHelper {
    private static String packageName;
    private static Resources resources;
    private static Context appContext;

    private ResourceHelper() {
    }

    public static int getResourceId(Context context, String type, String name) {
        return getInstance(context).findResourceId(type, name);
    }

    public static ResourceHelper getInstance(Context context) {
        init(context);
        return InstanceHolder.INSTANCE;
    }

    private static class InstanceHolder {
        /**
         * The holder class loads on the first getInstance call, so the instance is created then
         * and only once.
         */
        private static ResourceHelper INSTANCE = new ResourceHelper();
    }

    private static void init(Context context) {
        // A null context keeps the earlier values; if none were ever set, findResourceId returns
        // 0.
        if (context != null) {
            appContext = context.getApplicationContext();
            resources = appContext.getResources();
            packageName = appContext.getPackageName();
        }
    }

    public int findResourceId(String type, String name) {
        int id = 0;
        if (resources != null) {
            id = resources.getIdentifier(name, type, packageName);
        }
        return id;
    }
}
