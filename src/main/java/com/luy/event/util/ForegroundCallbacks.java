package com.luy.event.util;

import android.app.Application;

import com.ralvinex.utils.AppForegroundWatcher;

/**
 * The app-wide foreground/background watch, under the name BaseAnchorImpl uses: it is
 * AppForegroundWatcher's single instance.
 */
public class ForegroundCallbacks {

	public interface Listener extends AppForegroundWatcher.AppStateListener {
	}

	public static AppForegroundWatcher get(Application app) {
		return AppForegroundWatcher.init(app);
	}
}
