package com.xy.xypay.toast;

import android.content.Context;
import android.util.Log;
import android.view.WindowManager;
import android.widget.Toast;

/**
 * A Toast whose show() does not crash the app when the system rejects the toast's window token.
 */
public class ToastCompat extends Toast {
	private static final String TAG = "ToastCompat";
	private final Toast toast;

	private ToastCompat(Context context, Toast toast) {
		super(context);
		this.toast = toast;
	}

	public static ToastCompat makeText(Context context, CharSequence text, int duration) {
		return new ToastCompat(context, Toast.makeText(context, text, duration));
	}

	@Override
	public void show() {
		try {
			toast.show();
		} catch (WindowManager.BadTokenException e) {
			Log.w(TAG, "toast not shown", e);
		}
	}
}
