/*
 * Keeps process-wide static UI state: a list of registered activities, one reference-counted
 * loading dialog shown over the current activity, lists of pending and cancelled ApiEvent actions,
 * and two CountDownTimers. Each showProgress call increments progressNum and each dismissProgress
 * call decrements it. The dialog closes when the count reaches zero, when the back key is pressed,
 * or when the 30-second timer fires. Activities enter the list through addToStack and leave
 * through popFromStack; getCurrentActivity and getCurrentContext read the list, and exitApp,
 * clearHomeStack and popActivity finish activities from it.
 */
package com.dalvolin.utils;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.CountDownTimer;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import com.dalvolin.net.ApiEvent;
import com.dalvolin.net.XYHttpUtils;

import java.util.ArrayList;

public class YpfUtils {

    static final String LOG_TAG = "PullToRefresh";

    /**
     * The one shared dialog, created lazily by showProgressDialog and set back to null once the
     * count reaches zero.
     */
    private static Dialog mLoadingDialog;

    private static CountDownTimer appExitTimer = null;         //退出应用定时器,15分钟
    private static CountDownTimer progressExitTimer = null;    //进度定时器
    /**
     * The number of showProgress calls not yet matched by dismissProgress; it is clamped to 0,
     * never left negative.
     */
    private static int progressNum = 0;
    /**
     * Set from outside; getCurrentActivity prefers it while it is not finishing.
     */
    public static Activity currentTopActivity;                  //当前activity

    /**
     * Ordered oldest first; the last element is treated as the top activity.
     */
    private static ArrayList<Activity> activityStack = null;
    private static ArrayList<ApiEvent> actionStack = null;
    private static ArrayList<ApiEvent> actionCancelStack = null;

    /**
     * Pressing back moves every pending action into actionCancelStack, so
     * validateCancelActionStack can later report those requests as cancelled. It then zeroes the
     * count so the dialog closes at once. Other keys return false and get default handling.
     */
    private static DialogInterface.OnKeyListener onKeyListener = new DialogInterface.OnKeyListener() {

        @Override
        public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
            if (keyCode == KeyEvent.KEYCODE_BACK) {
                if (actionCancelStack == null) {
                    actionCancelStack = new ArrayList<ApiEvent>();
                } else {
                    actionCancelStack.clear();
                }
                if (actionStack != null && actionStack.size() > 0) {
                    actionCancelStack.addAll(actionStack);
                    actionStack.clear();
                }
                progressNum = 0;
                // Nulling the list makes the next setAction start a fresh one.
                actionStack = null;
                dismissProgress();
                return true;
            } else {
                return false;
            }
        }
    };

    public static void showProgress() {

        Activity context = getCurrentActivity();
        if (context == null || context.isFinishing()) {
            return;
        }
        // Walks up getParent() to the outermost activity, which becomes the dialog's owner.
        while (context.getParent() != null) {
            context = (Activity) context.getParent();
        }
        addProgress();
        showProgressDialog(context);
    }

    /**
     * Same as showProgress(), but first records the action so that a back press can mark it as
     * cancelled.
     */
    public static void showProgress(ApiEvent action) {
        Activity context = getCurrentActivity();
        if (context == null || context.isFinishing()) {
            return;
        }
        while (context.getParent() != null) {
            context = (Activity) context.getParent();
        }
        setAction(action);
        addProgress();
        showProgressDialog(context);
    }

    /**
     * Uses the given activity instead of looking up the current one.
     */
    public static void showProgress(Activity context, int type) {
        if (context == null || context.isFinishing()) {
            return;
        }
        while (context.getParent() != null) {
            context = (Activity) context.getParent();
        }
        addProgress();
        showProgressDialog(context);
    }


    /**
     * Each increment restarts the 30-second timer, so the timeout counts from the latest show, not
     * the first.
     */
    private static void addProgress() {
        startProgressExitTimer();
        progressNum++;
    }

    private static void decreaseProgress() {
        progressNum--;
    }

    /**
     * Example: two shows and then one dismiss leave progressNum at 1 with the dialog still up; the
     * second dismiss reaches 0 and closes it. Extra dismisses only clamp the count back to 0.
     */
    public static void dismissProgress() {

        decreaseProgress();
        if (progressNum <= 0) {
            progressNum = 0;
            try {
                if (mLoadingDialog != null) {
                    Activity context = mLoadingDialog.getOwnerActivity();
                    // Dismissal is skipped when the owner is finishing or gone, but the reference
                    // is still cleared, so the next show builds a new dialog.
                    if (context != null && !context.isFinishing()) {
                        mLoadingDialog.dismiss();
                    }
                }
                mLoadingDialog = null;
            } catch (Exception e) {
                e.printStackTrace();
            }

        }

    }

    public static void setAction(ApiEvent action) {
        if (actionStack == null) {
            actionStack = new ArrayList<ApiEvent>();
        }
        if (action != null) {
            actionStack.add(action);
        }
    }

    public static void addToStack(Activity activity) {
        if (activityStack == null) {
            activityStack = new ArrayList<Activity>();
        }
        // Duplicates are allowed; popFromStack removes only the first equal entry.
        activityStack.add(activity);
    }

    public static void popFromStack(Activity activity) {
        if (activityStack == null) {
            activityStack = new ArrayList<Activity>();
        }
        activityStack.remove(activity);
    }

    public static void setInputMethod(Activity activity) {
        // peekDecorView does not create the decor view, so the keyboard is hidden only when a
        // window view already exists.
        View v = activity.getWindow().peekDecorView();
        if (v != null) {
            InputMethodManager imm = (InputMethodManager) activity.getSystemService(
                    Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
        }
    }

    /**
     * The dialog is built once and reused: later calls only show it again if it is hidden and its
     * owner is still alive. Its owner is fixed at creation, so it stays tied to that activity
     * until dismissProgress clears it. Exceptions are dropped.
     */
    public static void showProgressDialog(Activity context) {
        try {
            if (mLoadingDialog == null) {
                mLoadingDialog = LoadingDialogFactory.createLoadingDialog(context, "");
                mLoadingDialog.setCancelable(false);
                mLoadingDialog.setOwnerActivity(context);
                mLoadingDialog.setOnKeyListener(onKeyListener);
            }
            if (mLoadingDialog != null && !mLoadingDialog.isShowing()) {
                Activity owner = mLoadingDialog.getOwnerActivity();
                if (owner != null && !owner.isFinishing()) {
                    mLoadingDialog.show();
                }
            }
        } catch (Exception e) {
        }
    }

    public static void warnDeprecation(String func, String syn) {

    }

    /**
     * A cancelled request is reported as true only once, because the match is removed; a second
     * check for the same object returns false.
     */
    public static boolean validateCancelActionStack(XYHttpUtils http) {
        if (actionCancelStack != null && actionCancelStack.size() > 0 &&
                actionCancelStack.contains(http)) {
            actionCancelStack.remove(http);
            return true;
        }
        return false;
    }

    /**
     * Finishes every activity except the newest, removing from the front until one entry is left.
     */
    public static void clearHomeStack() {
        if (activityStack != null) {
            while (activityStack.size() > 1) {
                Activity temp = activityStack.remove(0);
                if (temp != null) {
                    temp.finish();
                }
            }
        }
    }

    /**
     * Falls back to the newest registered activity, which is returned even if it is itself
     * finishing.
     */
    public static Activity getCurrentActivity() {
        if (currentTopActivity != null) {
            boolean isFinish = currentTopActivity.isFinishing();
            if (!isFinish) {
                return currentTopActivity;
            }
        }
        if (activityStack != null && activityStack.size() > 0) {
            return activityStack.get(activityStack.size() - 1);
        } else {
            return null;
        }
    }

    /**
     * Unlike getCurrentActivity, this ignores currentTopActivity; with no registered activities it
     * falls back to DalvoLinAnchor.sAppContext.
     */
    public static Context getCurrentContext() {
        Context context = null;
        if (activityStack != null && activityStack.size() > 0) {
            context = activityStack.get(activityStack.size() - 1);
        } else {
            context = DalvoLinAnchor.sAppContext;
        }
        return context;
    }

    public static void startExitAppTimer() {
        if (appExitTimer != null) {
            appExitTimer.cancel();
            appExitTimer = null;
        }
        // The total and the interval are both 15 minutes (900 000 ms), and onTick is empty, so
        // only onFinish matters. Calling this again restarts the countdown from zero.
        appExitTimer = new CountDownTimer(60 * 15 * 1000, 60 * 15 * 1000) {

            @Override
            public void onTick(long millisUntilFinished) {
            }

            @Override
            public void onFinish() {
                stopExitAppTimer();
                // Clears the timer reference first, then finishes every activity still registered.
                exitApp(getCurrentContext());
            }
        };
        appExitTimer.start();
    }

    /**
     * 请求30秒超时
     */
    public static void startProgressExitTimer() {
        if (progressExitTimer != null) {
            progressExitTimer.cancel();
            progressExitTimer = null;
        }
        // 30 000 ms; on expiry the count is zeroed first, so dismissProgress closes the dialog
        // whatever the number of outstanding shows.
        progressExitTimer = new CountDownTimer(60 * 1000 / 2, 60 * 1000 / 2) {

            @Override
            public void onTick(long millisUntilFinished) {
            }

            @Override
            public void onFinish() {
                progressNum = 0;
                dismissProgress();
            }
        };
        progressExitTimer.start();
    }

    public static void stopExitAppTimer() {
        if (appExitTimer != null) {
            appExitTimer.cancel();
            appExitTimer = null;
        }
    }

    /**
     * Activities are finished but stay in the list; this method does not remove them.
     */
    public static void exitApp(Context context) {
        if (activityStack != null) {
            for (Activity activity : activityStack) {
                if (activity != null) {
                    activity.finish();
                }
            }
        }
    }

    /**
     * Finishes only the first activity whose class is exactly clz, so subclasses do not match;
     * breaking right after the removal avoids iterating over a shifted list.
     */
    public static void popActivity(Class clz) {
        if (activityStack != null) {
            for (int i = 0; i < activityStack.size(); i++) {
                Activity activity = activityStack.get(i);
                if (activity != null && activity.getClass().equals(clz)) {
                    YpfUtils.popFromStack(activity);
                    activity.finish();
                    break;
                }
            }
        }
    }
}
