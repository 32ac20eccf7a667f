package com.luy.event;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArraySet;

/**
 * Delivers each posted Event to every registered subscriber. A subscriber declares
 * onEvent(Event), called on the posting thread, and/or onEventMainThread(Event), called on the
 * main thread.
 */
public class EventBus {
	private static final String TAG = "EventBus";
	private static EventBus defaultInstance;

	private final Set<Object> subscribers = new CopyOnWriteArraySet<Object>();
	private final Handler mainHandler = new Handler(Looper.getMainLooper());

	public static synchronized EventBus getDefault() {
		if (defaultInstance == null) {
			defaultInstance = new EventBus();
		}
		return defaultInstance;
	}

	public void register(Object subscriber) {
		subscribers.add(subscriber);
	}

	public void unregister(Object subscriber) {
		subscribers.remove(subscriber);
	}

	/**
	 * A subscriber registered while the event is being delivered does not receive it; one
	 * unregistered before its turn (or before its main-thread call runs) does not either.
	 */
	public void post(Event event) {
		for (Object subscriber : subscribers) {
			if (!subscribers.contains(subscriber)) {
				continue;
			}
			Method onEvent = findMethod(subscriber, "onEvent");
			if (onEvent != null) {
				invoke(onEvent, subscriber, event);
			}
			final Method onEventMainThread = findMethod(subscriber, "onEventMainThread");
			if (onEventMainThread != null) {
				if (Looper.myLooper() == Looper.getMainLooper()) {
					invoke(onEventMainThread, subscriber, event);
				} else {
					mainHandler.post(new Runnable() {
						@Override
						public void run() {
							if (subscribers.contains(subscriber)) {
								invoke(onEventMainThread, subscriber, event);
							}
						}
					});
				}
			}
		}
	}

	private static Method findMethod(Object subscriber, String name) {
		try {
			return subscriber.getClass().getMethod(name, Event.class);
		} catch (NoSuchMethodException e) {
			return null;
		}
	}

	private static void invoke(Method method, Object subscriber, Event event) {
		try {
			method.setAccessible(true);
			method.invoke(subscriber, event);
		} catch (IllegalAccessException e) {
			Log.e(TAG, "cannot call " + method, e);
		} catch (InvocationTargetException e) {
			// A failing subscriber is logged so the others still get the event.
			Log.e(TAG, method + " threw", e.getCause());
		}
	}
}
