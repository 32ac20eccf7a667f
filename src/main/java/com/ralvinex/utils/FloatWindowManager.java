/*
 * Holds at most one FloatView for the whole process. Showing removes any existing view before
 * creating and showing a new one, unless the context is in the no-display set. Hiding calls
 * saveAndRemove on the current view if one exists.
 */
package com.ralvinex.utils;

import android.content.Context;

import com.luy.event.util.FloatNoDisplayUtil;

public class FloatWindowManager {
    private FloatWindowManager() {
    }

    private static FloatView floatView;
    private static FloatWindowManager instance;

    public static FloatWindowManager getInstance() {
        if (instance == null) {
            instance = new FloatWindowManager();
        }
        return instance;
    }

    private void createFloatView(Context context) {
        floatView = new FloatView(context);
        floatView.show();
    }

    public synchronized void hideFloatView(Context context) {
        if (floatView == null) {
            return;
        }
        floatView.saveAndRemove();
    }

    public synchronized void showFloatView(Context context) {
        if (FloatNoDisplayUtil.getInstance().contains(context)) {
            return;
        }
        if (floatView != null) {
            floatView.saveAndRemove();
            floatView = null;
        }
        createFloatView(context);
    }
}
