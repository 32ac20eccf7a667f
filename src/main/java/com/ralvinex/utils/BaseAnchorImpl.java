/*
 * Implements the SDK's BaseAnchor entry point. init sets up logging, foreground tracking, the
 * account API, downloads and activity lifecycle hooks, and it must run before login or
 * changAccount, which otherwise report code 8888. Callbacks from callers are held in public static
 * fields so that the login, logout, phone-binding and real-name screens can report back later.
 * Login state, isShowFloatBall and isApplicationFloat, all static, decide whether and how the
 * floating ball appears. It is shown either through FloatWindowService with operation codes 100
 * and 101, or as an in-activity view through FloatWindowManager that is shown again on each resume
 * and hidden on each pause.
 */
package com.ralvinex.utils;

import android.app.Activity;
import android.app.Application;
import android.app.FragmentManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;

import com.luy.event.util.ActivityStack;
import com.luy.event.util.FloatNoDisplayUtil;
import com.luy.event.util.ForegroundCallbacks;
import com.ralvinex.bean.ResultBean;
import com.ralvinex.dialog.ConfirmDialog;
import com.ralvinex.dialog.ExitDownloadDialog;
import com.ralvinex.dialog.SelectAutonymDialog;
import com.ralvinex.download.DownloadManager2;
import com.ralvinex.fragment.PrivacyFragment;
import com.ralvinex.net.AsyncHttpCallBack;
import com.ralvinex.net.JsonHelper;
import com.ralvinex.net.NetWorkAction;
import com.ralvinex.service.FloatWindowService;
import com.ralvinex.ui.AccountDetailActivity;
import com.ralvinex.ui.AccountSecurityActivity;
import com.ralvinex.ui.BindPhoneActivity;
import com.ralvinex.ui.FloatWebActivity;
import com.ralvinex.ui.HelpActivity;
import com.ralvinex.ui.LoginActivity;
import com.ralvinex.ui.LogoutActivity;
import com.ralvinex.ui.ModifyPwdActivity;
import com.ralvinex.ui.ProtocolActivity;
import com.ralvinex.ui.RealNameActivity;
import com.ralvinex.ui.UserCenterActivity;
import com.xy.xypay.bean.BindPhoneResult;
import com.xy.xypay.bean.GameEventData;
import com.xy.xypay.bean.LoginResult;
import com.xy.xypay.inters.XYBindPhoneCallback;
import com.xy.xypay.inters.XYGameUrlCallback;
import com.xy.xypay.inters.XYLoginCallback;
import com.xy.xypay.inters.XYLogoutCallback;
import com.xy.xypay.inters.XYRecfectCallback;
import com.xy.xypay.utils.BaseAnchor;

import java.util.List;

import app.sign.AccountApi;

public class BaseAnchorImpl implements BaseAnchor {
    /**
     * Shared by the resume and pause hooks below, so that a pause can cancel a show that is still
     * pending. new Handler() binds to the looper of the thread that loads this class.
     */
    private static Handler delayedHandler = new Handler();

    /**
     * Each login, logout, bind-phone or real-name call overwrites its callback field, so only the
     * most recent caller receives a result.
     */
    public static XYLoginCallback loginCallback;
    public static XYLogoutCallback logoutCallback;
    public static XYBindPhoneCallback bindPhoneCallback;
    public static XYRecfectCallback xyRecfectCallback = null;
    public static boolean isForeground = true;  // 当前App是否处于前台状态
    public static Handler mHandler;
    /**
     * Set only by init and never reset here; isInit reports it and the login entry points check
     * it.
     */
    private static boolean hasInit;
    public static boolean sIsLoginSuccess;  // 用户是否已经登录
    public static Context sAppContext;
    public static boolean isShowFloatBall = true;  // 游戏默认不隐藏悬浮球
    public static boolean isApplicationFloat;  // 是否为应用内悬浮窗
    /**
     * Cached bound phone number. An empty string means it is not yet known. getBindPhone fills it
     * and changAccount clears it.
     */
    public static String mPhone = "";

    @Override
    public void init(final Application app, Activity activity) {
        sAppContext = app.getApplicationContext();
        Logger.init(app);
        AppForegroundWatcher.init(app);
        // AccountApi is initialised only when the network is up at this moment. hasInit still
        // becomes true when it is not.
        if (NetworkUtils.isNetworkAvailable(app)) {
            AccountApi.getInstance().init(app, activity);
        }

        DownloadManager2.getInstance().init(app);

        hasInit = true;

        ActivityStack.init(app);
        // Keeps isForeground in step with the whole app moving between foreground and background.
        ForegroundCallbacks.get(app).addListener(new ForegroundCallbacks.Listener() {
            @Override
            public void onBecameForeground() {
                isForeground = true;
            }

            @Override
            public void onBecameBackground() {
                isForeground = false;
            }
        });

        app.registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {
            @Override
            public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
            }

            @Override
            public void onActivityStarted(Activity activity) {
            }

            @Override
            public void onActivityResumed(final Activity activity) {
                // Only the in-activity floating view is driven by the lifecycle. The service-based
                // window stays up across activity changes.
                if (isApplicationFloat) {
                    // The 300 ms delay lets the resumed activity settle before showFloatWindow
                    // attaches the view to it.
                    delayedHandler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            showFloatWindow(activity);
                        }
                    }, 300);
                }
            }

            @Override
            public void onActivityPaused(Activity activity) {
                if (isApplicationFloat) {
                    // Clears every pending post on delayedHandler. A resume followed by a pause
                    // within 300 ms therefore never shows the view, and the view is hidden at
                    // once.
                    delayedHandler.removeCallbacksAndMessages(null);
                    hideFloatWindow(activity);
                }
            }

            @Override
            public void onActivityStopped(Activity activity) {
            }

            @Override
            public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
            }

            @Override
            public void onActivityDestroyed(Activity activity) {
            }
        });

        // 以下Activity不显示浮窗
        FloatNoDisplayUtil.getInstance().addNoDiaplayActivity(LoginActivity.class);
        FloatNoDisplayUtil.getInstance().addNoDiaplayActivity(LogoutActivity.class);
        FloatNoDisplayUtil.getInstance().addNoDiaplayActivity(HelpActivity.class);
        FloatNoDisplayUtil.getInstance().addNoDiaplayActivity(UserCenterActivity.class);
        FloatNoDisplayUtil.getInstance().addNoDiaplayActivity(AccountDetailActivity.class);
        FloatNoDisplayUtil.getInstance().addNoDiaplayActivity(ProtocolActivity.class);
        FloatNoDisplayUtil.getInstance().addNoDiaplayActivity(SelectAutonymDialog.class);
        FloatNoDisplayUtil.getInstance().addNoDiaplayActivity(BindPhoneActivity.class);
        FloatNoDisplayUtil.getInstance().addNoDiaplayActivity(RealNameActivity.class);
        FloatNoDisplayUtil.getInstance().addNoDiaplayActivity(ModifyPwdActivity.class);
        FloatNoDisplayUtil.getInstance().addNoDiaplayActivity(FloatWebActivity.class);
        FloatNoDisplayUtil.getInstance().addNoDiaplayActivity(AccountSecurityActivity.class);
    }

    @Override
    public void login(Context context, XYLoginCallback callback) {
        loginCallback = callback;
        // Without init the caller gets code 8888 straight away and no login screen opens.
        if (!hasInit) {
            LoginResult lr = new LoginResult();
            lr.setCode(8888);
            lr.setMessage("未调用XYPaySDK.init()方法.");
            callback.onLogin(lr);
            return;
        }
        LoginResult lr = new LoginResult();
        try {
            // The app id is stored before the login screen opens. A NameNotFoundException is
            // reported as code 1000 through loginCallback.
            PreferenceUtils.setAppid(context, AppVersionUtils.getAppId(context));
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            lr.setCode(1000);
            lr.setMessage("Meta中未配置XOPENSDK_APPKEY(app_key)");
            loginCallback.onLogin(lr);
            return;
        }
        // false here and true in changAccount is the only difference in how the two flows open the
        // login screen.
        ActionHelper.openLogin(context, false);
    }

    @Override
    public void logout(final Context context, XYLogoutCallback callback) {
        logoutCallback = callback;
        final ConfirmDialog dialog = new ConfirmDialog(context);
        dialog.setTitle("提示");
        dialog.setMessage("确认是否退出游戏？");
        // The listener registered as "yes", labelled 取消, only closes the dialog. Exiting happens
        // in the "no" listener, labelled 确定.
        dialog.setYesButton("取消", new ConfirmDialog.OnYesClickListener() {
            @Override
            public void onYesClick() {
                dialog.dismiss();
            }
        });
        dialog.setNoButton("确定", new ConfirmDialog.OnNoClickListener() {
            @Override
            public void onNoClick() {
                dialog.dismiss();
                String isSwitch = PreferenceUtils.getDownloadApp(context);
                // The exit-download dialog appears only when the stored flag is "0", the app is
                // not installed and downloading is enabled. In every other case logout is reported
                // at once with code 1001.
                if (TextUtils.equals(isSwitch, "0") && !AccountUtils.isAppInstalled(context)
                        && AccountUtils.isDownloadEnabled(context)) {
                    ExitDownloadDialog exitDownloadDialog = new ExitDownloadDialog(context);
                    exitDownloadDialog.show();
                } else {
                    ActionHelper.notifyLogout(context, 1001, "退出游戏");
                }
            }
        });
        dialog.show();
    }

    @Override
    public void changAccount(Context context, XYLoginCallback callback) {
        loginCallback = callback;
        if (!hasInit) {
            LoginResult lr = new LoginResult();
            lr.setCode(8888);
            lr.setMessage("未调用XYPaySDK.init()方法.");
            callback.onLogin(lr);
            return;
        }
        LoginResult lr = new LoginResult();
        try {
            PreferenceUtils.setAppid(context, AppVersionUtils.getAppId(context));
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            lr.setCode(1000);
            lr.setMessage("Meta中未配置XOPENSDK_APPKEY(app_key)");
            loginCallback.onLogin(lr);
            return;
        }
        // The stored uid, token and age are cleared before the login screen opens, so the next
        // login starts without the previous account.
        PreferenceUtils.setUid(context, "");
        PreferenceUtils.setToken(context, "");
        PreferenceUtils.setUserAge(context, "");
        PreferenceUtils.setHasChangeAccount(context, "Y");
        mPhone = "";
        // The floating window is hidden after the login screen opens. hideFloatWindow still checks
        // sIsLoginSuccess as it was for the previous account.
        ActionHelper.openLogin(context, true);

        // 隐藏悬浮窗
        hideFloatWindow(context);
    }

    @Override
    public void setHandler(Handler handler) {
        mHandler = handler;
    }

    @Override
    public void roleLogin(String serverId, String roleId, String roleName, String balance, String vip) {
        // The arguments are reordered for AccountApi, with serverId moved after roleName.
        AccountApi.getInstance().roleLogin(roleId, roleName, serverId, balance, vip);
    }

    @Override
    public void createRole(String serverId, String roleId, String roleName) {
        AccountApi.getInstance().createRole(roleId, roleName, serverId);
    }

    @Override
    public void userInfo(Context context) {
        ActionHelper.openUserCenter(context, 0);
        // 隐藏悬浮窗
        hideFloatWindow(context);
    }

    @Override
    public void hotActivation(Context context, String redeemCode) {
        AccountApi.getInstance().hotActivation(context, redeemCode);
    }

    @Override
    public void showBindPhone(Context context, XYBindPhoneCallback callback) {
        bindPhoneCallback = callback;
        // Only a logged-in user reaches AccountDetailActivity, which is started with the int extra
        // 5. Otherwise a toast appears and the callback is stored but not called.
        if (sIsLoginSuccess) {
            Intent it = new Intent(context, AccountDetailActivity.class);
            it.putExtra("account fragment type", 5);
            context.startActivity(it);
        } else {
            ToastUtils.showToast(context, "未登录");
        }
    }

    @Override
    public void getBindPhone(Context context, XYBindPhoneCallback callback) {
        bindPhoneCallback = callback;
        // A phone number already cached in mPhone is returned right away, and no request is made.
        if (!StringUtils.isEmpty(mPhone)) {
            BindPhoneResult bpr = new BindPhoneResult(PreferenceUtils.getUid(sAppContext),
                    true, mPhone);
            if (bindPhoneCallback != null) {
                bindPhoneCallback.onBindPhone(bpr);
            }
            return;
        }
        AccountApi.getInstance().queryBindPhone(new AsyncHttpCallBack<ResultBean>() {
            @Override
            public void onSuccess(NetWorkAction netWorkAction, ResultBean resultBean) {
                // A result reaches the caller only when ret is 0. On any other ret the callback is
                // never called. An empty "phone" value reports not bound and leaves mPhone empty,
                // so the next call queries again.
                if (resultBean.getRet() == 0) {
                    mPhone = JsonHelper.getJSONValueByKey(resultBean.getData().toString(), "phone");
                    BindPhoneResult bpr = new BindPhoneResult(PreferenceUtils.getUid(sAppContext),
                            !StringUtils.isEmpty(mPhone), mPhone);
                    // bindPhoneCallback is read when the response arrives, so a later getBindPhone
                    // or showBindPhone call can take over this response.
                    if (bindPhoneCallback != null) {
                        bindPhoneCallback.onBindPhone(bpr);
                    }
                }
            }
        });
    }

    @Override
    public void reflectRealName(Context context, XYRecfectCallback callback) {
        xyRecfectCallback = callback;
        ActionHelper.openRealName(context);
    }

    @Override
    public boolean isInit() {
        return hasInit;
    }

    @Override
    public void showPrivacy(FragmentManager manager) {
        new PrivacyFragment().show(manager, "");
    }

    @Override
    public void gameEventData(GameEventData eventData) {
        AccountApi.getInstance().gameEventData(eventData);
    }

    @Override
    public String isAdult() {
        return PreferenceUtils.getAdult(sAppContext);
    }

    @Override
    public boolean isRealNamePermission() {
        int isRealAuth = PreferenceUtils.isRealNamePayOpen(sAppContext);
        int idCard = PreferenceUtils.getIdCard(sAppContext);
        String phone = PreferenceUtils.getPhone(sAppContext);
        // True only when idCard is 0, the real-name flag is not 2 and no phone is stored. For
        // example, idCard 0, flag 1 and phone "" gives true, while any stored phone gives false.
        boolean isHasBindPhone = idCard == 0 && isRealAuth != 2 && phone.isEmpty();

        return isHasBindPhone;
    }

    @Override
    public String getUserAge() {
        return PreferenceUtils.getUserAge(sAppContext);
    }

    @Override
    public void getH5GameUrl(String serverId, String roleId, XYGameUrlCallback urlCallback) {
        AccountApi.getInstance().getH5GameUrl(new AsyncHttpCallBack<ResultBean>() {
            @Override
            public void onSuccess(NetWorkAction netWorkAction, ResultBean resultBean) {
                // No ret check is made here. The "url" value from the response data is passed on
                // whatever it holds, and only when a callback was supplied.
                String url = JsonHelper.getJSONValueByKey(resultBean.getData().toString(), "url");
                if (urlCallback != null) {
                    urlCallback.onGameUrlGetDone(url);
                }
            }
        }, serverId, roleId);
    }

    @Override
    public void showFloatWindow(Context context) {
        // The floating window is never shown before a successful login.
        if (sIsLoginSuccess) {
            showFW(context);
        }
    }

    @Override
    public void hideFloatWindow(Context context) {
        // Hiding mirrors the mode chosen by showFW. In service mode operation 101 goes to
        // FloatWindowService. In in-app mode the view is removed only when given an Activity,
        // because it belongs to that activity.
        if (sIsLoginSuccess && isShowFloatBall) {
            if (!isApplicationFloat) {
                Intent intent = new Intent(context, FloatWindowService.class);
                intent.putExtra("operation", 101);
                context.startService(intent);
            } else {
                if (context instanceof Activity) {
                    FloatWindowManager.getInstance().hideFloatView(context);
                }
            }
        }
    }

    private void showFW(Context context) {
        if (isShowFloatBall) {
            // A value of 0 starts the service window without a permission check. A value of 1
            // means global and depends on overlay permission. Any other value shows nothing. Each
            // branch calls isFloatOpen again rather than reusing one read.
            if (PreferenceUtils.isFloatOpen(context) == 0) {
                showSuspensionWindow(context);
            } else if (PreferenceUtils.isFloatOpen(context) == 1) {  //全局
                if (FloatWindowPermissionUtils.hasFloatPermission(context)) {
                    // With permission, the device model "vivo X21A" still uses the in-activity
                    // view. Setting isApplicationFloat here hands showing and hiding over to the
                    // lifecycle hooks in init.
                    if (TextUtils.equals(Build.MODEL, "vivo X21A")) {
                        isApplicationFloat = true;
                        if (context instanceof Activity) {
                            FloatWindowManager.getInstance().showFloatView(context);
                        }
                    } else {
                        isApplicationFloat = false;
                        showSuspensionWindow(context);
                    }
                } else {
                    // Without overlay permission the view falls back to being shown inside each
                    // activity. It can appear only when context is an Activity, and otherwise
                    // waits for the next resume hook.
                    isApplicationFloat = true;
                    if (context instanceof Activity) {
                        FloatWindowManager.getInstance().showFloatView(context);
                    }
                }
            }
        }
    }

    /**
     * Operation 100 asks FloatWindowService to show the window, and hideFloatWindow sends 101 to
     * hide it.
     */
    private void showSuspensionWindow(Context context) {
        Intent it = new Intent(context, FloatWindowService.class);
        it.putExtra("operation", 100);
        context.startService(it);
    }

    private String getAppList() {
        Context context = sAppContext;
        PackageManager pm = context.getPackageManager();
        List<PackageInfo> packageInfos = pm.getInstalledPackages(0);
        String appList = "";
        for (PackageInfo packageInfo : packageInfos) {
            ApplicationInfo applicationInfo = packageInfo.applicationInfo;
            // 过滤系统应用
            if ((applicationInfo.flags & ApplicationInfo.FLAG_SYSTEM) == 0) {
                String appName = applicationInfo.loadLabel(
                        sAppContext.getPackageManager()).toString();
                String packageName = packageInfo.packageName;
                String versionName = packageInfo.versionName;
                String data = appName + "," + versionName + "," + packageName + ";";
                appList = appList + data;
            }
        }
        return appList.substring(0, appList.length() - 1);
    }
}
