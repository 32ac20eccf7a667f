/*
 * Game activity that runs fullscreen, loads the msaoaidsec native library and sets up SdkManager
 * from manifest metadata before starting MgListener. requestPermission is overridden to call
 * InitSdk directly. Resume, destroy and back-key events are forwarded to MgListener.
 */
package com.solmera.gundam.mg;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.WindowManager;

import com.solmera.gundam.mgsdk.MgListener;
import com.solmera.sdk.AppUtils;
import com.solmera.sdk.GameActivity;
import com.solmera.sdk.SdkManager;

public class MainActivity extends GameActivity {
    MgListener mMgListener = new MgListener();

    public void onCreate(Bundle savedInstanceState) {
        // The fullscreen flags are set before super.onCreate runs.
        this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        super.onCreate(savedInstanceState);
        System.loadLibrary("msaoaidsec");
    }

    @Override
    protected void requestPermission() {
        InitSdk();
    }

    public void InitSdk() {
        super.InitSdk();
        // These fields are assigned after super.InitSdk and before mMgListener.onCreate.
        // CHANNEL_ID and SERVER_TYPE come from manifest meta-data.
        SdkManager.channelId = AppUtils.getMetaString(this, "CHANNEL_ID");
        SdkManager.serverType = AppUtils.getMetaInt(this, "SERVER_TYPE");
        SdkManager.hasUi = true;
        SdkManager.hasCertificationUi = false;
        SdkManager.hasRechargeLimit = true;
        mMgListener.onCreate(MainActivity.this);
    }

    public void onPause() {
        super.onPause();
    }

    public void onResume() {
        super.onResume();
        mMgListener.onResume();
    }

    protected void onDestroy() {
        super.onDestroy();
        mMgListener.onDestroy();
    }

    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent keyEvent) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // Back is consumed until SdkManager.isInited is true. After that, mMgListener.exit
            // runs and the key still goes to the superclass.
            if (!SdkManager.isInited) {
                return true;
            }
            mMgListener.exit();
        }
        return super.onKeyDown(keyCode, keyEvent);
    }
}
