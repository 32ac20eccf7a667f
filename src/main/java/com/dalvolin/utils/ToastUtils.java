/*
 * Shows short or long toasts through ToastCompat, and does nothing when the context is null.
 */
package com.dalvolin.utils;

import android.content.Context;
import android.widget.Toast;

import com.xy.xypay.toast.ToastCompat;

public class ToastUtils {

    public static void showShortToast(Context context, String message) {
        if (context == null) {
            return;
        }
        ToastCompat.makeText(context, message, Toast.LENGTH_SHORT).show();
    }

    public static void showLongToast(Context context,String message){
        if (context == null){
            return;
        }
        ToastCompat.makeText(context,message,Toast.LENGTH_LONG).show();
    }
}
