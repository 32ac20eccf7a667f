/*
 * Both methods ignore a null context and forward to ToastHelper, so long and short requests
 * produce the same short toast.
 */
package com.ralvinex.utils;

import android.content.Context;

/**
 * 说明：Toast
 */
public class ToastUtils {
    public static void showToast(Context context, String msg){
        if (context == null) {
            return;
        }
        ToastHelper.showToast(context, msg);
    }

    public static void showLongToast(Context context, String msg){
        if (context == null) {
            return;
        }
        ToastHelper.showToast(context, msg);
    }
}
