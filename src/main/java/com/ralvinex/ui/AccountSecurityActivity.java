/*
 * Lists the account-security entries: password change, phone binding, real-name check, four policy
 * pages and account cancellation, all handled by one click listener. The bound phone number is
 * held in a field and passed on to the password and phone screens. It is reread from preferences
 * on every resume, so a number saved by the bind screen reaches the next launch. Cancellation goes
 * through a confirmation dialog, then a logout request. Its result comes back through onSuccess,
 * which closes the stacked activities, notifies BaseAnchorImpl's handler and clears the stored
 * login.
 */
package com.ralvinex.ui;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup.LayoutParams;

import app.sign.AccountApi;
import com.ralvinex.bean.ResultBean;
import com.ralvinex.dialog.CancelAccountDialog;
import com.ralvinex.net.AsyncHttpCallBack;
import com.ralvinex.net.NetWorkAction;
import com.ralvinex.utils.ActivityStack2;
import com.ralvinex.utils.BaseAnchorImpl;
import com.ralvinex.utils.PreferenceUtils;
import com.ralvinex.utils.ResourceUtils;
import com.ralvinex.utils.ToastUtils;

public class AccountSecurityActivity extends BaseFragmentActivity implements View.OnClickListener, AsyncHttpCallBack<ResultBean> {

    /**
     * Set from the intent in initViews, then replaced by the preference value in onResume.
     */
    private String phone;

    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setContentView(ResourceUtils.getResourceId(this, "layout", "mg_activity_account_security"));
        getWindow().setLayout(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        // Registered on ActivityStack2 so that finishAll() after a successful cancellation also
        // closes this screen.
        ActivityStack2.getInstance().push(this);
        initViews();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // onResume follows onCreate before any click can arrive, so this stored value replaces the
        // intent value; returning from BindPhoneActivity picks up a newly saved number.
        phone = PreferenceUtils.getPhone(this);
    }

    private void initViews() {
        phone = getIntent().getStringExtra("phone");
        findViewById(ResourceUtils.getResourceId(this, "id", "iv_back")).setOnClickListener(this);
        findViewById(ResourceUtils.getResourceId(this, "id", "modify_pwd_ll")).setOnClickListener(this);
        findViewById(ResourceUtils.getResourceId(this, "id", "bind_phone_ll")).setOnClickListener(this);
        findViewById(ResourceUtils.getResourceId(this, "id", "real_name_ll")).setOnClickListener(this);
        findViewById(ResourceUtils.getResourceId(this, "id", "yszc_zy_ll")).setOnClickListener(this);
        findViewById(ResourceUtils.getResourceId(this, "id", "yszc_ll")).setOnClickListener(this);
        findViewById(ResourceUtils.getResourceId(this, "id", "xxqd_ll")).setOnClickListener(this);
        findViewById(ResourceUtils.getResourceId(this, "id", "dsfgx_ll")).setOnClickListener(this);
        findViewById(ResourceUtils.getResourceId(this, "id", "logout_account_ll")).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == ResourceUtils.getResourceId(this, "id", "iv_back")) {
            finish();
        } else if (v.getId() == ResourceUtils.getResourceId(this, "id", "modify_pwd_ll")) {
            // Each of the three account entries reports a click event (ball_2 to ball_4) before
            // opening its screen; the policy and cancellation entries send none.
            AccountApi.getInstance().sendClickEvent(this, "ball_2", "ball");
            Intent intent = new Intent(this, ModifyPwdActivity.class);
            intent.putExtra("phone", phone);
            startActivity(intent);
        } else if (v.getId() == ResourceUtils.getResourceId(this, "id", "bind_phone_ll")) {
            AccountApi.getInstance().sendClickEvent(this, "ball_3", "ball");
            Intent intent = new Intent(this, BindPhoneActivity.class);
            intent.putExtra("phone", phone);
            startActivity(intent);
        } else if (v.getId() == ResourceUtils.getResourceId(this, "id", "real_name_ll")) {
            AccountApi.getInstance().sendClickEvent(this, "ball_4", "ball");
            startActivity(new Intent(this, RealNameActivity.class));
        }else if(v.getId() == ResourceUtils.getResourceId(this, "id", "yszc_zy_ll")){
            //隐私政策摘要
            ProtocolActivity.start(this, AccountApi.getInstance().getPrivacySummaryUrl());
        }else if(v.getId() == ResourceUtils.getResourceId(this, "id", "yszc_ll")){
            //隐私政策
            ProtocolActivity.start(this, AccountApi.getInstance().getPrivacyUrl());
        }else if(v.getId() == ResourceUtils.getResourceId(this, "id", "xxqd_ll")){
            //个人信息清单
            ProtocolActivity.start(this, AccountApi.getInstance().getDataCollectionUrl());
        }else if(v.getId() == ResourceUtils.getResourceId(this, "id", "dsfgx_ll")){
            //第三方共享
            ProtocolActivity.start(this, AccountApi.getInstance().getThirdListUrl());
        }else if(v.getId()==ResourceUtils.getResourceId(this,"id","logout_account_ll")){
            //注销账号
            CancelAccountDialog dialog = new CancelAccountDialog(this);
            // The listener captures dialog, so both callbacks close the same instance.
            dialog.setClickListener(new CancelAccountDialog.OnConfirmListener() {
                @Override
                public void onCancel() {
                    dialog.dismiss();
                }

                @Override
                public void onConfirm(String confirmName) {
                    // The typed text must match the confirmation phrase exactly; any other input
                    // keeps the dialog open and shows a hint, and no request is sent.
                    if(TextUtils.equals(confirmName,"确认注销")){
                        dialog.dismiss();
                        logout();
                    }else{
                        ToastUtils.showLongToast(AccountSecurityActivity.this,"请手动输入确认注销");
                    }
                }
            });
            dialog.show();
        }

    }

    private void logout(){
        // The activity itself is passed in; it implements AsyncHttpCallBack, and onSuccess handles
        // the EVENT_LOG_OUT result.
        AccountApi.getInstance().logout(this);
    }

    @Override
    public void onSuccess(NetWorkAction action, ResultBean result) {
        switch (action) {
            case EVENT_LOG_OUT:
                // ret 0 means success; any other value shows the server's message and leaves the
                // stored login as it is.
                if (result.getRet() == 0) {
                    ToastUtils.showLongToast(this, "帐号注销成功");

                    ActivityStack2.getInstance().finishAll();
                    // A failure while posting the message is swallowed, so the logged-out state
                    // below is still written.
                    try {
                        Message msg = new Message();
                        msg.what = 1;
                        // The uid is read here, before it is cleared below, so the message carries
                        // the cancelled account's id; the 500 ms delay defers delivery until after
                        // this method returns.
                        msg.obj = PreferenceUtils.getUid(this);
                        BaseAnchorImpl.mHandler.sendMessageDelayed(msg, 500L);
                    } catch (Exception e) {
                    }

                    // 设置未登录
                    BaseAnchorImpl.sIsLoginSuccess = false;
                    // Clears uid, token and account name, marks the account as changed and sets
                    // the float window flag back to showing.
                    PreferenceUtils.setUid(this, "");
                    PreferenceUtils.setToken(this, "");
                    PreferenceUtils.setHasChangeAccount(this, "Y");
                    PreferenceUtils.setAccountName(this, "");
                    PreferenceUtils.setFloatWindowShowing(this, true);
                } else {
                    ToastUtils.showLongToast(this, result.getMsg());
                }
                break;

            default:
                break;
        }
    }
}
