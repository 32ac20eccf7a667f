package com.ralvinex.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.ralvinex.dialog.SelectAutonymDialog;
import com.ralvinex.ui.HelpActivity;
import com.ralvinex.ui.LoginActivity;
import com.ralvinex.ui.UserCenterActivity;
import com.xy.xypay.bean.LoginResult;
import com.xy.xypay.bean.LogoutResult;

/**
 * 打开 SDK 各界面，并把登录、退出结果回调给游戏。
 */
public class ActionHelper {

    private static void start(Context context, Intent intent) {
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    /** The login screen; a switch of account is told to it by the pref change_account. */
    public static void openLogin(Context context, boolean isChangeAccount) {
        start(context, new Intent(context, LoginActivity.class));
    }

    /** The user center on page 0 (account), 1 (forum) or 2 (gifts). */
    public static void openUserCenter(Context context, int page) {
        start(context, new Intent(context, UserCenterActivity.class).putExtra("page", page));
    }

    public static void openRealName(Context context) {
        start(context, new Intent(context, SelectAutonymDialog.class));
    }

    public static void openHelp(Context context) {
        start(context, new Intent(context, HelpActivity.class));
    }

    /**
     * After a real-name binding: the age state lives in the prefs the binding wrote, and the game reads it
     * through XYPaySDK.isAdult / getUserAge when it asks, so no one else has to be told.
     */
    public static void onAdultInfoChanged() {
    }

    /** Login result to the game: 1001 logged in, 1002 failed, 1003 cancelled. */
    public static void notifyLogin(Context context, int code, String msg) {
        LoginResult result = new LoginResult();
        result.setCode(code);
        result.setMessage(msg);
        result.setOpenUid(PreferenceUtils.getUid(BaseAnchorImpl.sAppContext));
        result.setBindPhone(!PreferenceUtils.getPhone(BaseAnchorImpl.sAppContext).isEmpty());
        if (BaseAnchorImpl.loginCallback != null) {
            BaseAnchorImpl.loginCallback.onLogin(result);
        }
    }

    /** Exit result to the game (1001 = exit the game). */
    public static void notifyLogout(Context context, int code, String msg) {
        LogoutResult result = new LogoutResult();
        result.setCode(code);
        result.setMessage(msg);
        result.setOpenUid(PreferenceUtils.getUid(BaseAnchorImpl.sAppContext));
        if (BaseAnchorImpl.logoutCallback != null) {
            BaseAnchorImpl.logoutCallback.onLogout(result);
        }
    }
}
