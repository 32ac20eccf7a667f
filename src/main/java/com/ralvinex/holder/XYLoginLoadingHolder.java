/*
 * Shows a spinning indicator while a saved login is checked: after a short delay it asks
 * AccountApi whether the user is still logged in, with this holder as the callback. A success
 * result registers the uid and requests resource info. A failure result or a tap on the
 * change-account button posts VIEW_LOGIN to switch to the login screen. Removing the view cancels
 * the pending check and stops the animation.
 */
package com.ralvinex.holder;

import app.sign.AccountApi;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.Button;
import android.widget.ImageView;

import com.luy.event.Event;
import com.luy.event.EventBus;
import com.luy.event.EventEnum;
import com.ralvinex.bean.ResultBean;
import com.ralvinex.net.NetWorkAction;
import com.ralvinex.utils.BaseAnchorImpl;
import com.ralvinex.utils.DisplayUtils;
import com.ralvinex.utils.Logger;
import com.ralvinex.utils.NetworkUtils;
import com.ralvinex.utils.PreferenceUtils;
import com.ralvinex.utils.ResourceUtils;
import com.ralvinex.utils.ToastUtils;
import com.xy.xypay.utils.SdkTtClient;

public class XYLoginLoadingHolder extends XYLayoutHolder implements View.OnClickListener {

    private ImageView mImgLoading;
    private Button mBtnChangeAccount; // 切换账号按钮
    /**
     * Runs mCheckLoginRunnable on the thread that creates this holder, because it is built without
     * a Looper argument.
     */
    private Handler mHandler = new Handler();
    private RotateAnimation mRotateAnim;

    /**
     * Delay in milliseconds before the login check starts.
     */
    private static final int SLEEP_TIME = 500;

    public XYLoginLoadingHolder(Context context) {
        super(context);
    }

    @Override
    public void fillViewHolder(ViewGroup container) {
        mParentView = container;
        mMyView = mInflater.inflate(ResourceUtils.getResourceId(getContext(), "layout", "xy_holder_login_loading"), null);

        // The view has a fixed size of 278 by 98 dp, converted to pixels for this screen.
        ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(DisplayUtils.dpToPx(getContext(), 278),
                DisplayUtils.dpToPx(getContext(), 98));
        mParentView.addView(mMyView, params);

        initUI();
    }

    @Override
    protected void initUI() {
        // Clears the stored role id and sid on each build.
        PreferenceUtils.setRole_id(BaseAnchorImpl.sAppContext, "");
        PreferenceUtils.setSid(BaseAnchorImpl.sAppContext, "");
        AccountApi.getInstance().sendUpgrade();
        // When the beta plugin preference is set, a toast reports whether logging is on.
        if(PreferenceUtils.isUseBetaPlugin(getContext())) {
            if(Logger.isDebug()) {
                ToastUtils.showToast(getContext(), "已进入调试模式，日志已开启");
            } else {
                ToastUtils.showToast(getContext(), "已进入调试模式，日志未开启");
            }
        }
        mImgLoading = (ImageView) mMyView
                .findViewById(ResourceUtils.getResourceId(getContext(), "id", "loginloading_holder_loading_iv"));
        mBtnChangeAccount = (Button) mMyView
                .findViewById(ResourceUtils.getResourceId(getContext(), "id", "loginloading_holder_change_account_btn"));
        mBtnChangeAccount.setOnClickListener(this);

        // 加载进度图片的旋转动画
        mRotateAnim = new RotateAnimation(0, 360, RotateAnimation.RELATIVE_TO_SELF, 0.5f,
                RotateAnimation.RELATIVE_TO_SELF, 0.5f);
        mRotateAnim.setRepeatCount(RotateAnimation.INFINITE); // 一直旋转
        mRotateAnim.setDuration(1500); // 每次旋转的时长
        mRotateAnim.setInterpolator(new LinearInterpolator()); // 设置插值器，使动画均匀变化（匀速旋转）
        mImgLoading.startAnimation(mRotateAnim);
        // The check starts after the animation so the spinner is already turning when the request
        // goes out.
        mHandler.postDelayed(mCheckLoginRunnable, SLEEP_TIME);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == ResourceUtils.getResourceId(getContext(), "id", "loginloading_holder_change_account_btn")) {
            // Sets AccountApi's loginInProgress flag and cancels the delayed check if it has not
            // run, then switches to the login screen.
            AccountApi.loginInProgress = true;
            mHandler.removeCallbacks(mCheckLoginRunnable); // 移除检查登录的任务
            // 跳转到登录界面
            Event event = Event.CreateEvent(EventEnum.VIEW_LOGIN);
            EventBus.getDefault().post(event);
        }
    }

    @Override
    public void onSuccess(NetWorkAction action, ResultBean resultBean) {
        switch (action) {

            case EVENT_CHECK_LOGIN:

                if (resultBean.getRet() == 0) {
                    // On a successful check the stored uid is registered with SdkTtClient before
                    // resource info is requested.
                    SdkTtClient.setLogin(PreferenceUtils.getUid(BaseAnchorImpl.sAppContext));
                    AccountApi.getInstance().requestResourceInfo(getContext());
                } else {
                    // 跳转到登录界面
                    Event event = Event.CreateEvent(EventEnum.VIEW_LOGIN);
                    EventBus.getDefault().post(event);
                }
                break;

            default:
                break;
        }
    }

    // 检查用户是否已经登录
    private Runnable mCheckLoginRunnable = new Runnable() {

        @Override
        public void run() {
            // Without a network the check is not sent and nothing posts it again, so the spinner
            // stays until the user switches account.
            if (!NetworkUtils.isNetworkAvailable(getContext())) {
                ToastUtils.showLongToast(getContext(), "请先连接网络");
            } else {
                AccountApi.getInstance().checkLogin(XYLoginLoadingHolder.this);
            }
        }
    };

    @Override
    public void removeViewHolder() {
        super.removeViewHolder();
        // Stop the endless rotation and a login check not yet run, so neither outlives the view.
        mHandler.removeCallbacks(mCheckLoginRunnable);
        mImgLoading.clearAnimation();
        mRotateAnim.cancel();
    }

    @Override
    public void updataViewHolder(Message msg) {

    }
}
