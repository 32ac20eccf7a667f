/*
 * Converts dp values to pixels using the display density, which is cached in a static field on the
 * first call.
 */
package com.dalvolin.utils;

import android.content.Context;
import android.content.res.Resources;
import android.util.DisplayMetrics;

public class DensityUtils {

    static float density = 0;

    /**
     * 将dip或dp值转换为px值，保证尺寸大小不变
     *
     * @param dipValue (DisplayMetrics类中属性density)
     */
    public static int dp2px(Context context, float dipValue) {
        if (density == 0) {
            Resources r = context.getResources();
            DisplayMetrics dm = r.getDisplayMetrics();
            density = dm.density;
        }
        // Adding 0.5 before the int cast rounds to the nearest pixel: 30 dp at density 2.75 gives
        // 82.5 + 0.5 = 83 px.
        return (int) (dipValue * density + 0.5f);
    }

}
