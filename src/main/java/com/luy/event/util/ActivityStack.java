package com.luy.event.util;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import java.lang.ref.WeakReference;

/**
 * Follows the app's activities so code holding only the application context can tell which
 * activity is on screen (FloatNoDisplayUtil.contains).
 */
public class ActivityStack {
	private static WeakReference<Activity> current = new WeakReference<Activity>(null);

	/**
	 * The current activity is taken on start as well as on resume, so lifecycle callbacks
	 * registered earlier already see it in their onActivityResumed.
	 */
	public static void init(Application app) {
		app.registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {
			@Override
			public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
			}

			@Override
			public void onActivityStarted(Activity activity) {
				current = new WeakReference<Activity>(activity);
			}

			@Override
			public void onActivityResumed(Activity activity) {
				current = new WeakReference<Activity>(activity);
			}

			@Override
			public void onActivityPaused(Activity activity) {
			}

			@Override
			public void onActivityStopped(Activity activity) {
			}

			@Override
			public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
			}

			@Override
			public void onActivityDestroyed(Activity activity) {
				if (current.get() == activity) {
					current = new WeakReference<Activity>(null);
				}
			}
		});
	}

	public static Activity getCurrentActivity() {
		return current.get();
	}
}
