/*
 * Shows a short, vertically centered toast with a custom layout, reusing one static Toast and one
 * static Handler across calls. Each call posts its work 50 ms later. The posted runnable inflates
 * the layout, finds its text view by resource name, sets the message, and replaces the shared
 * toast's view before showing it.
 */
package com.ralvinex.utils;

import android.content.Context;
import android.os.Handler;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

public class ToastHelper {
    private static Toast toast;
    private static Handler handler;

    public static void showToast(final Context context, final String msg) {
        if (context == null) {
            return;
        }
        if (toast == null) {
            toast = new Toast(context);
        }
        if (handler == null) {
            // The Handler binds to the calling thread's looper on first use, so the first call
            // must come from a thread that has a looper.
            handler = new Handler();
        }
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                View toastRoot = LayoutInflater.from(context).inflate(ResourceUtils.getResourceId(context, "layout", "ky_toast_layout"), null);
                TextView text = toastRoot.findViewById(ResourceUtils.getResourceId(context, "id", "toast_text_tv"));
                text.setText(msg);
                toast.setView(toastRoot);
                toast.setGravity(Gravity.CENTER_VERTICAL, 0, 0);
                toast.setDuration(Toast.LENGTH_SHORT);
                toast.show();
            }
        }, 50);

    }
}
