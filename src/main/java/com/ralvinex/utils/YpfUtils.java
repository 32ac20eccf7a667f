/*
 * Static app-wide helpers sharing state: a list of live activities kept by addToStack and
 * popFromStack, one loading dialog with a count of open progress requests, lists of pending and
 * cancelled network actions, and two countdown timers. showProgress raises the count and shows the
 * dialog on the top activity's outermost parent; dismissProgress lowers it and closes the dialog
 * only at zero. A back press on the dialog moves pending actions into the cancel list, which
 * validateCancelActionStack then checks one request at a time.
 */
package com.ralvinex.utils;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.CountDownTimer;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import com.ralvinex.net.NetWorkAction;
import com.ralvinex.net.XYHttpUtils;

import java.util.ArrayList;

public class YpfUtils {

    /**
     * Ordered oldest first, so the last entry counts as the current activity; null until the first
     * addToStack.
     */
    private static ArrayList<Activity> activityStack;

    private static ArrayList<NetWorkAction> actionStack;

    /**
     * Open progress requests; the back key and the 30 s timer force it to zero.
     */
    private static int progressNum = 0;

    /**
     * Filled only by the back key on the dialog; each entry leaves when validateCancelActionStack
     * matches it.
     */
    private static ArrayList<NetWorkAction> actionCancelStack;

    private static CountDownTimer progressExitTimer;
    /**
     * Created lazily by showProgressDialog and set back to null when the count reaches zero.
     */
    private static Dialog mLoadingDialog;

    static final String LOG_TAG = "PullToRefresh";
    /**
     * A back press replaces the cancel list's contents with all pending actions, zeroes the count
     * and closes the dialog; other keys return false and keep default handling.
     */
    private static DialogInterface.OnKeyListener
            onKeyListener =
            new DialogInterface.OnKeyListener() {
                @Override
                public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                    if (keyCode == KeyEvent.KEYCODE_BACK) {

                        if (actionCancelStack == null) {
                            actionCancelStack = new ArrayList<NetWorkAction>();
                        } else {
                            actionCancelStack.clear();
                        }
                        if (actionStack != null && actionStack.size() > 0) {
                            actionCancelStack.addAll(actionStack);
                            actionStack.clear();
                        }

                        // dismissProgress decrements first, so 0 becomes -1, is then clamped back
                        // to 0, and the dialog closes.
                        progressNum = 0;
                        actionStack = null;

                        dismissProgress();
                        return true;
                    } else {
                        return false;
                    }
                }
            };

    /**
     * Finishes only the oldest stacked activity whose class equals cls exactly; subclasses do not
     * match, and other instances of the class stay.
     */
    @SuppressWarnings("unchecked")
    public static void popActivity(Class cls) {
        if (activityStack != null) {
            Activity popActivity = null;
            for (int i = 0; i < activityStack.size(); i++) {
                Activity activity = activityStack.get(i);
                if (activity != null && activity.getClass().equals(cls)) {
                    popActivity = activity;
                    break;
                }
            }
            if (popActivity != null) {
                popFromStack(popActivity);
                popActivity.finish();
            }
        }
    }

    /**
     * Each new request restarts the 30 s timer, so the forced dismissal counts from the latest
     * request.
     */
    private static void addProgress() {
        startProgressExitTimer();
        progressNum++;
    }

    private static void decreaseProgress() {
        progressNum--;
    }

    /**
     * Finishes and removes from the oldest end until one entry is left; four entries lose the
     * first three.
     */
    public static void clearHomeStack(){
        if(activityStack != null){
            for(;;){
                if(activityStack.size() > 1){
                    Activity activity = activityStack.remove(0);
                    if(activity != null){
                        activity.finish();
                    }
                }else{
                    break;
                }
            }
        }
    }

    /**
     * Finishes every stacked activity but leaves the list itself as it is.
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
     * Falls back to the app context from BaseAnchorImpl when the list is absent or empty.
     */
    public static Context getCurrentContext() {
        if (activityStack != null && activityStack.size() > 0) {
            return activityStack.get(activityStack.size() - 1);
        }
        return BaseAnchorImpl.sAppContext;
    }

    public static Activity currentTopActivity;

    /**
     * Prefers currentTopActivity while it is not finishing, then the newest stacked one; returns
     * null if neither exists.
     */
    public static Activity getCurrentActivity() {
        Activity activity = null;
        if (currentTopActivity != null && !currentTopActivity.isFinishing()) {
            activity = currentTopActivity;
        }
        if (activity == null) {
            if (activityStack != null && activityStack.size() > 0) {
                activity = activityStack.get(activityStack.size() - 1);
            }
        }
        return activity;
    }

    public static void addToStack(Activity activity) {
        if (activityStack == null) {
            activityStack = new ArrayList<Activity>();
        }
        activityStack.add(activity);
    }

    public static void popFromStack(Activity activity) {
        if (activityStack == null) {
            activityStack = new ArrayList<Activity>();
        }
        // Removing an activity that is not in the list leaves it unchanged.
        activityStack.remove(activity);
    }

    public static void setAction(NetWorkAction action) {
        if (actionStack == null) {
            actionStack = new ArrayList<NetWorkAction>();
        }
        // Null actions are ignored, but the list is still created.
        if (action != null) {
            actionStack.add(action);
        }
    }

    /**
     * Does nothing before the window has a decor view, since the keyboard is hidden through its
     * window token.
     */
    public static void setInputMethod(Activity activity) {
        View decorView = activity.getWindow().peekDecorView();
        if (decorView != null) {
            InputMethodManager inputManager =
                    (InputMethodManager) activity
                            .getSystemService(Context.INPUT_METHOD_SERVICE);
            inputManager.hideSoftInputFromWindow(decorView.getWindowToken(), 0);
        }
    }

    public static void showProgress() {
        Activity activity = getCurrentActivity();
        if (activity != null && !activity.isFinishing()) {
            // Climbs getParent to the outermost activity, so the dialog is shown on that
            // activity's window.
            while (activity.getParent() != null) {
                activity = activity.getParent();
            }
            addProgress();
            showProgressDialog(activity);
        }
    }

    public static void showProgress(Activity activity, int requestCode) {
        if (activity != null && !activity.isFinishing()) {
            while (activity.getParent() != null) {
                activity = activity.getParent();
            }
            addProgress();
            showProgressDialog(activity);
        }
    }

    static public void warnDeprecation(String location, String replacement) {
    }

    public static void showProgress(NetWorkAction action) {
        Activity activity = getCurrentActivity();
        if (activity != null && !activity.isFinishing()) {
            while (activity.getParent() != null) {
                activity = activity.getParent();
            }
            // Recording the action lets a back press on the dialog cancel it.
            setAction(action);
            addProgress();
            showProgressDialog(activity);
        }
    }

    /**
     * Built only when none exists, so later calls reuse the first dialog and its owner; it shows
     * only while that owner is not finishing, and errors are caught and ignored.
     */
    public static void showProgressDialog(final Activity activity) {

        try {

            if (mLoadingDialog == null) {
                mLoadingDialog = LoadingDialogUtils.createLoadingDialog(activity, "");
                mLoadingDialog.setCancelable(false);
                mLoadingDialog.setOwnerActivity(activity);
                mLoadingDialog.setOnKeyListener(onKeyListener);
            }

            if (mLoadingDialog != null && !mLoadingDialog.isShowing()) {
                Activity ownerActivity = mLoadingDialog.getOwnerActivity();
                if (ownerActivity != null && !ownerActivity.isFinishing()) {
                    mLoadingDialog.show();
                }
            }
        } catch (Exception e) {
        }

    }

    /**
     * Each call undoes one showProgress, so two shows need two dismisses before the dialog closes;
     * a count below zero is reset to zero.
     */
    public static void dismissProgress() {
        decreaseProgress();
        if (progressNum <= 0) {
            progressNum = 0;

            try {
                if(mLoadingDialog != null){
                    Activity activity = mLoadingDialog.getOwnerActivity();
                    if (activity != null && !activity.isFinishing()) {
                        mLoadingDialog.dismiss();
                    }
                }
                // Nulled even when the owner was finishing, so the next showProgress builds a new
                // dialog for the current activity.
                mLoadingDialog = null;
            } catch (Exception localException) {
                localException.printStackTrace();
            }
        }
    }

    private static CountDownTimer appExitTimer;

    public static void startExitAppTimer() {
        if (appExitTimer != null) {
            appExitTimer.cancel();
            appExitTimer = null;
        }
        // 15 minutes in milliseconds for both the span and the tick; onTick is empty, so only
        // onFinish acts and finishes every stacked activity.
        appExitTimer = new CountDownTimer(60*15*1000, 60*15*1000) {

            @Override
            public void onTick(long millisUntilFinished) {
            }

            @Override
            public void onFinish() {
                stopExitAppTimer();
                exitApp(getCurrentContext());
            }
        };
        appExitTimer.start();
    }

    public static void stopExitAppTimer() {
        if (appExitTimer != null) {
            appExitTimer.cancel();
            appExitTimer = null;
        }
    }

    /**
     * Upper limit of 30 s: if requests are never dismissed, onFinish zeroes the count and closes
     * the dialog.
     */
    public static void startProgressExitTimer() {
        if (progressExitTimer != null) {
            progressExitTimer.cancel();
            progressExitTimer = null;
        }
        progressExitTimer =
                new CountDownTimer(30000, 30000) {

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

    /**
     * Returns true once per cancelled action, since a match is removed and a second query gives
     * false; contains compares with equals, so the request must equal a stored NetWorkAction.
     */
    public static boolean validateCancelActionStack(XYHttpUtils request) {
        boolean isCancel = false;
        if (actionCancelStack != null && actionCancelStack.size() > 0) {
            if (actionCancelStack.contains(request)) {
                isCancel = true;
                actionCancelStack.remove(request);
            }
        }
        return isCancel;
    }
}
