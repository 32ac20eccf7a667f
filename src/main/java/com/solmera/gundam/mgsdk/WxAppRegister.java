/*
 * Broadcast receiver that, on any broadcast it gets, builds a WeChat Open SDK API handle for the
 * receiving context and registers the app id from Constants with it.
 */
package com.solmera.gundam.mgsdk;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.solmera.gundam.Constants;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

public class WxAppRegister extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        final IWXAPI api = WXAPIFactory.createWXAPI(context, null, false);
        // 将应用的appId注册到微信
        api.registerApp(Constants.WX_APP_ID);
    }

}
