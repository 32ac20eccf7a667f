/*
 * Caches fixed paddings of 15, 20, 30, 45 and 60 dp, converted to pixels through
 * DisplayUtils.dpToPx. Each is computed on its first request and reused afterwards, so later
 * Context arguments are ignored. Zero marks a value as not yet computed, so a result of 0 px would
 * be recomputed on every call.
 */
package com.ralvinex.utils;

import android.content.Context;

public class SizeUtils {
    private static int padding15 = 0, padding20 = 0, padding30 = 0, padding45 = 0, padding60 = 0;

    public static int getPadding15(Context c) {
        if (padding15 == 0) {
            padding15 = DisplayUtils.dpToPx(c, 15);
        }
        return padding15;
    }

    public static int getPadding20(Context c) {
        if (padding20 == 0) {
            padding20 = DisplayUtils.dpToPx(c, 20);
        }
        return padding20;
    }

    public static int getPadding30(Context c) {
        if (padding30 == 0) {
            padding30 = DisplayUtils.dpToPx(c, 30);
        }
        return padding30;
    }

    public static int getPadding45(Context c) {
        if (padding45 == 0) {
            padding45 = DisplayUtils.dpToPx(c, 45);
        }
        return padding45;
    }

    public static int getPadding60(Context c) {
        if (padding60 == 0) {
            padding60 = DisplayUtils.dpToPx(c, 60);
        }
        return padding60;
    }
}
