/*
 * Tracks whether the app as a whole is in the foreground from activity resume and pause events,
 * showing or hiding the XYPaySDK float window and notifying listeners on each change. A resume
 * marks the app foreground at once, while a pause schedules a check 500 ms later that reports
 * background only if no activity resumed in between. init must run once with the Application
 * before any events arrive.
 */
package com.ralvinex.utils;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;

import com.luy.event.util.FloatNoDisplayUtil;
import com.xy.xypay.utils.XYPaySDK;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class AppForegroundWatcher implements Application.ActivityLifecycleCallbacks {
    public static final String TAG = "AppForegroundWatcher";
    private boolean isForeground = false;
    private boolean isPaused = true;
    private Handler handler = new Handler();
    private List<AppStateListener> listeners = new CopyOnWriteArrayList<AppStateListener>();
    private Runnable checkRunnable;

    public  interface AppStateListener {
        public void onBecameForeground();

        public void onBecameBackground();
    }

    private static AppForegroundWatcher instance;
    private static Context appContext;

    /**
     * Only the first call registers the watcher; later calls return the same instance and ignore
     * the app argument.
     */
    public static AppForegroundWatcher init(Application app) {
        if(instance == null) {
            instance = new AppForegroundWatcher();
            app.registerActivityLifecycleCallbacks(instance);
            appContext = app.getApplicationContext();
        }

        return instance;
    }

    public void addListener(AppStateListener listener) {
        listeners.add(listener);
    }

    @Override
    public void onActivityResumed(Activity activity) {
        isPaused = false;
        // Read before isForeground is set, so only the first resume after background counts as a
        // transition.
        boolean wasBackground = !isForeground;
        isForeground = true;

        // Cancels a pending check, so one activity pausing and the next resuming within 500 ms is
        // not reported as background.
        if (checkRunnable != null) {
            handler.removeCallbacks(checkRunnable);
        }

        if (wasBackground) {
            Log.i(TAG, "went foreground");

            // The float window is shown only when the application float flag is on and the app
            // context is not in the no-display set.
            if(!FloatNoDisplayUtil.getInstance().contains(appContext) && BaseAnchorImpl.isApplicationFloat){
                XYPaySDK.showFloatWindow(appContext);
            }
            for (AppStateListener l : listeners) {
                // Each listener is guarded so one that throws does not stop the rest from being
                // notified.
                try {
                    l.onBecameForeground();
                } catch (Exception exc) {
                    Log.e(TAG, "Listener threw exception!", exc);
                }
            }
        } else {
            Log.i(TAG, "still foreground");
        }
    }

    @Override
    public void onActivityPaused(Activity activity) {
        isPaused = true;

        if (checkRunnable != null) {
            handler.removeCallbacks(checkRunnable);
        }
        handler.postDelayed(checkRunnable = new Runnable(){
            @Override
            public void run () {
                // Example: a pause at 0 ms and a resume at 200 ms remove this check. With no
                // resume, at 500 ms both flags hold and background fires once.
                if (isForeground && isPaused) {
                    isForeground = false;
                    Log.i(TAG, "went background");
                    if(BaseAnchorImpl.isApplicationFloat) {
                        XYPaySDK.hideFloatWindow(appContext);
                    }
                    for (AppStateListener l : listeners) {
                        try {
                            l.onBecameBackground();
                        } catch (Exception exc) {
                            Log.e(TAG, "Listener threw exception!", exc);
                        }
                    }
                } else {
                    Log.i(TAG, "still foreground");
                }
            }
        }, 500);

    }
    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {}


    @Override
    public void onActivityStarted(Activity activity) {}

    @Override
    public void onActivityStopped(Activity activity) {}

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {}

    @Override
    public void onActivityDestroyed(Activity activity) {}
}
