/*
 * Converts dp to pixels and reports the screen size from the resources' display metrics. Each
 * value is cached in a static field the first time it is read, and later calls ignore their
 * Context and return the cached value. getRealScreenWidth instead calls Display.getRealMetrics
 * through reflection and returns 0 if that call fails.
 */
package com.ralvinex.utils;

import android.content.Context;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.WindowManager;

import java.lang.reflect.Method;

public class DisplayUtils {
    private static int screenWidth = 0;
    private static int screenHeight = 0;

    public static int getScreenWidth(Context c) {
        if (screenWidth == 0) {
            screenWidth = c.getResources().getDisplayMetrics().widthPixels;
        }
        return screenWidth;
    }

    public static int getScreenHeight(Context c) {
        if (screenHeight == 0) {
            screenHeight = c.getResources().getDisplayMetrics().heightPixels;
        }
        return screenHeight;
    }

    private static float density = 0;

    public static int dpToPx(Context c, float dp) {
        if (density == 0) {
            density = c.getResources().getDisplayMetrics().density;
        }
        // Adding 0.5 before the int cast rounds positive values to the nearest pixel: 15 dp at
        // density 1.5 gives 22.5 + 0.5, which casts to 23.
        return (int) (dp * density + 0.5f);
    }

    public static int getRealScreenWidth(WindowManager windowManager) {
        int screenWidth = 0;
        Display display = windowManager.getDefaultDisplay();
        DisplayMetrics dm = new DisplayMetrics();
        Class c;
        try {
            c = Class.forName("android.view.Display");
            Method method = c.getMethod("getRealMetrics",
                    DisplayMetrics.class);
            method.invoke(display, dm);
            screenWidth = dm.widthPixels;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return screenWidth;
    }
}
