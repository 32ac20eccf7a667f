/*
 * Unity host activity that records the real display size, asks for permissions at startup and then
 * calls InitSdk, and routes permission results by request code to SdkManager callbacks or to saved
 * preference records. It also restores the Unity view size on configuration changes and hands key
 * and motion input to a Gamepad before default handling. Subclasses supply the permission list,
 * the post-grant hook and SDK initialisation by overriding the empty methods.
 */
package com.solmera.sdk;

import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Point;
import android.os.Bundle;
import android.view.Display;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.ViewGroup;

import androidx.core.app.ActivityCompat;

import com.solmera.data.UnityPlayerActivity;
import com.solmera.sdk.gamepad.Gamepad;

public class GameActivity extends UnityPlayerActivity {

    /**
     * Code 100 marks the startup batch and 101 the batch whose per-permission results are saved; a
     * third code comes from SdkManager.
     */
    public final int REQUEST_COMMON_PERMISSIONS_CODE = 100;
    public final int REQUEST_MG_PERMISSIONS_CODE = 101;

    /**
     * The 1920x1080 default is replaced in onCreate by the display's real size, which includes
     * system decoration areas.
     */
    protected int mScreenWidth = 1920;
    protected int mScreenHeight = 1080;
    Gamepad mGamePad = new Gamepad();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Display display = getWindowManager().getDefaultDisplay();
        Point size = new Point();
        display.getRealSize(size);
        mScreenWidth = size.x;
        mScreenHeight = size.y;

        requestPermission();
    }

    protected void requestPermission() {
        // The default empty list skips the request entirely.
        if (getPermissions().length > 0) {
            requestPermissions(getPermissions(), REQUEST_COMMON_PERMISSIONS_CODE);
        }
        // InitSdk runs right after the request is issued, without waiting for the answer, which
        // arrives later in onRequestPermissionsResult.
        InitSdk();
    }

    protected String[] getPermissions() {
        return new String[0];
    }

    protected void onPermissionsGranted() {

    }

    @Override
    protected void onInitBeforeUnity() {
        // Passes the app's internal files directory path to native init before Unity starts.
        Boostrap.InitNativeLibBeforeUnityPlay(getApplication().getApplicationContext().getFilesDir().getPath());
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // For this code only the first permission in the result is looked at.
        if (requestCode == SdkManager.REQUEST_EXTERNAL_STORAGE_CODE) {
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                SdkManager.log("获取权限成功:" + permissions[0]);
                SdkManager.onGrantPermission(permissions[0]);
            } else {
                //权限被拒绝
                //如果勾选了不再提醒的选项，那么再次申请的时候shouldShowRequestPermissionRationale就是返回false
                if (ActivityCompat.shouldShowRequestPermissionRationale(this, permissions[0])) {
                    SdkManager.log("用户拒绝");
                    SdkManager.onDenyAuthorization(permissions[0]);
                } else {
                    SdkManager.log("用户拒绝并禁止以后询问");
                    SdkManager.onDenyAuthorizationAndRequest(permissions[0]);
                }
            }
        } else if (requestCode == REQUEST_MG_PERMISSIONS_CODE) {
            // Results pair with permissions by index; each one is stored under the permission name
            // plus "_Record".
            for (int i = 0; i < grantResults.length; i++) {
                handlePermissionResult(grantResults[i], permissions[i]);
            }
        } else if (requestCode == REQUEST_COMMON_PERMISSIONS_CODE) {
            // Only the first result decides success, e.g. a batch of two with the second denied
            // still counts as granted.
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                SdkManager.log("权限申请成功: " + requestCode);
                onPermissionsGranted();
            } else {
                SdkManager.log("权限申请失败: " + requestCode);
            }
        }
    }

    private void handlePermissionResult(int grantResult, String permission) {
        if (grantResult == PackageManager.PERMISSION_GRANTED) {
            SdkManager.log("获取权限成功:" + permission);
            savePermissionRecord(permission + "_Record", PermissionRecordState.Authorization);

        } else {
            if (ActivityCompat.shouldShowRequestPermissionRationale(this, permission)) {
                SdkManager.log("用户拒绝");
                // Rejection records carry the time after a '#', in the form REJECTION#time as
                // GundamTimeUtils formats it.
                String rejectionData = PermissionRecordState.Rejection + '#' + GundamTimeUtils.getNowTime();
                savePermissionRecord(permission + "_Record", rejectionData);

            } else {
                SdkManager.log("用户拒绝并禁止以后询问");
                savePermissionRecord(permission + "_Record", PermissionRecordState.RejectionNoRequest);
            }
        }
    }

    private void savePermissionRecord(String permission, String record) {
        SdkManager.log("OnSavePermissionRecord:" + permission + record);
        // getPreferences uses this activity's own preference file, so these records are read back
        // through the same activity class.
        SharedPreferences preferences = getPreferences(MODE_PRIVATE);
        SharedPreferences.Editor edit = preferences.edit();
        edit.putString(permission, record);
        edit.apply();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        int width = mUnityPlayer.getView().getLayoutParams().width;
        int height = mUnityPlayer.getView().getLayoutParams().height;
        SdkManager.log("onConfigurationChanged 1 " + width + " x " + height);

        // The view is resized only when neither layout dimension is MATCH_PARENT, and then to the
        // size measured in onCreate.
        if (ViewGroup.LayoutParams.MATCH_PARENT != width && ViewGroup.LayoutParams.MATCH_PARENT != height) {
            SdkManager.log("onConfigurationChanged 2 " + mScreenWidth + " x " + mScreenHeight);
            mUnityPlayer.getView().getLayoutParams().width = mScreenWidth;
            mUnityPlayer.getView().getLayoutParams().height = mScreenHeight;
        }

        // Unity is told of the new configuration after any size reset.
        mUnityPlayer.configurationChanged(newConfig);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The gamepad gets each key or motion event first; when it consumes the event, the
        // activity's default handling is skipped.
        if (mGamePad.onKeyDown(keyCode, event)) {
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        if (mGamePad.onKeyUp(keyCode, event)) {
            return true;
        }
        return super.onKeyUp(keyCode, event);
    }

    @Override
    public boolean dispatchGenericMotionEvent(MotionEvent motionEvent) {
        if (mGamePad.dispatchGenericMotionEvent(motionEvent)) {
            return true;
        }
        return super.dispatchGenericMotionEvent(motionEvent);
    }

    public void registerGamepad() {
        mGamePad.register(this);
    }

    public void unregisterGamepad() {
        mGamePad.unregister();
    }

    public void InitSdk() {
    }

    /**
     * String values stored as permission records; a Rejection value is followed by '#' and a time.
     */
    public static class PermissionRecordState {
        public static final String Authorization = "AUTHORIZATION";
        public static final String Rejection = "REJECTION";
        public static final String RejectionNoRequest = "REJECTION_NO_REQUEST";
        public static final String None = "NONE";
    }
}
