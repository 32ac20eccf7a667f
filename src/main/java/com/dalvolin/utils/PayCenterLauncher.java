/*
 * Opens PayCenterActivity with the payment argument, two maps, two URLs and a key, all packed into
 * intent extras under fixed names. The activity has to read the same key names.
 */
package com.dalvolin.utils;

import android.content.Context;
import android.content.Intent;

import com.dalvolin.ui.PayCenterActivity;
import com.xy.xypay.bean.XPayArg;

import java.util.HashMap;

public class PayCenterLauncher {
    public static void startPayCenter(Context context,
                                      XPayArg payArg,
                                      HashMap<String, Integer> map,
                                      HashMap<String, String> action,
                                      String url,
                                      String xypayUrl,
                                      String privateKey) {
        Intent intent = new Intent(context, PayCenterActivity.class);
        intent.putExtra("bean", map);
        intent.putExtra("action", action);
        intent.putExtra("pay.arg", payArg);
        intent.putExtra("PAY_URL", url);
        intent.putExtra("XYPAY_OFFICIAL_URL", xypayUrl);
        intent.putExtra("PRIVATE", privateKey);
        // The NEW_TASK flag lets a non-Activity context, such as the application context, start
        // the activity; without it, startActivity from such a context throws.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }
}
