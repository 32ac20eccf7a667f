package com.solmera.gundam.mgsdk;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/** Notes that the player left the game with the Home key (the system closes its dialogs then). */
public class InnerRecevier extends BroadcastReceiver {
    public static boolean homeKey = false;

    @Override
    public void onReceive(Context context, Intent intent) {
        if (Intent.ACTION_CLOSE_SYSTEM_DIALOGS.equals(intent.getAction())
                && "homekey".equals(intent.getStringExtra("reason"))) {
            homeKey = true;
        }
    }
}
