package com.luy.event.util;

import android.app.Activity;
import android.content.Context;

import java.util.Set;
import java.util.concurrent.CopyOnWriteArraySet;

/**
 * The activities over which the float ball is not shown.
 */
public class FloatNoDisplayUtil {
	private static FloatNoDisplayUtil instance;
	private final Set<Class<?>> classes = new CopyOnWriteArraySet<Class<?>>();

	public static synchronized FloatNoDisplayUtil getInstance() {
		if (instance == null) {
			instance = new FloatNoDisplayUtil();
		}
		return instance;
	}

	public void addNoDiaplayActivity(Class<?> activityClass) {
		classes.add(activityClass);
	}

	/**
	 * An activity context is checked itself; any other context (the application) stands for the
	 * activity on screen, as ActivityStack sees it.
	 */
	public boolean contains(Context context) {
		Activity activity = context instanceof Activity ? (Activity) context
				: ActivityStack.getCurrentActivity();
		return activity != null && classes.contains(activity.getClass());
	}
}
