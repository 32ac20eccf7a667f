/*
 * Runs the second step of password recovery: it shows the phone passed in from the first step,
 * takes a new password and sends it to resetPwdByMobile along with the phone and the checked code.
 * setPhone supplies mPhone and mCode and writes the phone into a view found by initUI, so it must
 * run after fillViewHolder. An eye icon switches the password field between hidden and visible
 * input types. On a successful reset, onSuccess saves the login info under both the returned
 * username and the phone, then requests resource info. The back target returns to the get-code
 * view by posting VIEW_FIND_PWD_GET_CODE with state "2".
 */
package com.ralvinex.holder;

import app.sign.AccountApi;

import android.content.Context;
import android.os.CountDownTimer;
import android.os.Message;
import android.text.InputType;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.luy.event.Event;
import com.luy.event.EventBus;
import com.luy.event.EventEnum;
import com.ralvinex.bean.ResultBean;
import com.ralvinex.net.JsonHelper;
import com.ralvinex.net.NetWorkAction;
import com.ralvinex.utils.Logger;
import com.ralvinex.utils.NetworkUtils;
import com.ralvinex.utils.ResourceUtils;
import com.ralvinex.utils.ToastUtils;

/**
 * find password reset dialog view layer
 */
public class XYFindPwdResetHolder extends XYLayoutHolder implements View.OnClickListener {
    private EditText mEditSecurityCode;
    private EditText mEditNewPwd;
    private ImageView mImageEye;
    private Button mBtnRestPwd;
    private TextView mFindPwdMobile;
    private TextView mTvReget;
    private TextView mTvBackLogin;
    /**
     * Stays null until setPhone runs; the get-code-again branch checks it before sending a
     * request.
     */
    private String mPhone = null;
    /**
     * The code that passed checkPwdCode in the first step, forwarded unchanged to the reset call.
     */
    private String mCode;
    /**
     * Tracks whether the password is currently shown; it starts false to match the hidden input
     * type.
     */
    private boolean isVisible = false;

    public XYFindPwdResetHolder(Context context) {
        super(context);

    }

    /**
     * Same inflate-then-add order as the other holders: initUI depends on mMyView existing.
     */
    @Override
    public void fillViewHolder(ViewGroup parentView) {
        mParentView = parentView;
        mMyView = mInflater.inflate(ResourceUtils.getResourceId(getContext(), "layout",
                "xy_holder_find_pwd_reset"), null);
        android.view.ViewGroup.LayoutParams layoutParams = new android.view.ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT);
        mParentView.addView(mMyView, layoutParams);
        initUI();
    }

    @Override
    protected void initUI() {
        mEditNewPwd = (EditText) mMyView.findViewById(ResourceUtils.getResourceId(getContext(), "id", "xy_reg_account_et"));
        mMyView.findViewById(ResourceUtils.getResourceId(getContext(), "id", "reg_next_tv")).setOnClickListener(this);
        mMyView.findViewById(ResourceUtils.getResourceId(getContext(), "id", "iv_back")).setOnClickListener(this);
        mFindPwdMobile = (TextView) mMyView.findViewById(ResourceUtils.getResourceId(getContext(), "id", "find_pwd_account_tv"));
        mImageEye = (ImageView) mMyView.findViewById(ResourceUtils.getResourceId(getContext(), "id", "mg_reset_pwd_eye"));
        mImageEye.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == ResourceUtils.getResourceId(getContext(), "id", "reg_next_tv")) {//reset password
            if (!NetworkUtils.isNetworkAvailable(getContext())) {
                ToastUtils.showLongToast(getContext(), "请先连接网络");
                return;
            }
            // Not trimmed, so the password is sent exactly as typed.
            String nPass = mEditNewPwd.getText().toString();
            // Rejects an empty password or any password containing a space, e.g. "ab c" is refused
            // while "abc1" passes.
            if (TextUtils.isEmpty(nPass) || nPass.contains(" ") || nPass.contains("  ")) {
                ToastUtils.showToast(getContext(), "密码不符合要求 请输入数字或字母");
                return;
            }
            // Relies on setPhone having run first; the result comes back in onSuccess as
            // EVENT_FIND_PWD_RESET.
            AccountApi.getInstance().resetPwdByMobile(this, mPhone, mCode, nPass);
        } else if (v.getId() == ResourceUtils.getResourceId(getContext(), "id", "findpwdreset_holder_reget_btn")) {//get code again
            if (mPhone != null) {
                if (!NetworkUtils.isNetworkAvailable(getContext())) {
                    ToastUtils.showLongToast(getContext(), "请先连接网络");
                    return;
                }
                AccountApi.getInstance().findPwdGetCode(this, mPhone);
            } else {
                Logger.e("get the phone error");
            }
        } else if (v.getId() == ResourceUtils.getResourceId(getContext(), "id", "finpwdreset_holder_backlogin_btn")) {//return login
            EventBus.getDefault().post(Event.CreateEvent(EventEnum.VIEW_LOGIN));
        } else if (v.getId() == ResourceUtils.getResourceId(getContext(), "id", "iv_back")) {//return findpwd get phone code dialog
            Event event = Event.CreateEvent(EventEnum.VIEW_FIND_PWD_GET_CODE);
            // The "state" param "2" goes with the event to whoever handles the return to the
            // get-code view.
            event.params.put("state", "2");
            EventBus.getDefault().post(event);
        } else if (v.getId() == ResourceUtils.getResourceId(getContext(), "id", "mg_reset_pwd_eye")) {
            // Each click flips the flag and sets the matching icon and input type, e.g. false
            // becomes true, shows the open-eye drawable and switches to the visible-password
            // variation.
            if (isVisible) {
                isVisible = false;
                mImageEye.setBackgroundResource(ResourceUtils.getResourceId(getContext(), "drawable", "mg_login_eye_close"));
                mEditNewPwd.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
            } else {
                isVisible = true;
                mImageEye.setBackgroundResource(ResourceUtils.getResourceId(getContext(), "drawable", "mg_login_eye_open"));
                mEditNewPwd.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
            }

        }
    }

    @Override
    public void updataViewHolder(Message msg) {


    }


    @Override
    public void onSuccess(NetWorkAction action, ResultBean resultBean) {
        // Only the get-code and reset actions are handled; any other action falls through the
        // switch with no effect.
        switch (action) {
            case EVENT_FIND_PWD_GET_CODE:
                ToastUtils.showToast(getContext(), resultBean.getMsg());
                break;
            case EVENT_FIND_PWD_RESET:
                if (resultBean.getRet() == 0) {
                    // The password is read back from the field when the reply arrives, not
                    // captured when the request was sent.
                    String pwd = mEditNewPwd.getText().toString().trim();
                    // The response data is turned into a string and the "username" value is looked
                    // up in it as JSON.
                    String jsonData = resultBean.getData().toString();
                    String username = JsonHelper.getJSONValueByKey(jsonData, "username");
                    // The same result and password are saved twice, first under the server's
                    // username and then under the phone number.
                    AccountApi.getInstance().saveLoginInfoWithName(resultBean, pwd, username);
                    AccountApi.getInstance().saveLoginInfoWithName(resultBean, pwd, mPhone);
                    // Requested only after both saves have been made.
                    AccountApi.getInstance().requestResourceInfo(getContext());
                } else {
                    ToastUtils.showToast(getContext(), resultBean.getMsg());
                }
                break;
        }
    }

    /**
     * Writes to mFindPwdMobile, which is null until initUI has run.
     */
    public void setPhone(String phone, String code) {
        mPhone = phone;
        mCode = code;
        mFindPwdMobile.setText(phone);
    }

    /**
     * Grays the label and disables it for 60 seconds, then restores the yellow color and enables
     * it again; the timer is held only in a local variable.
     */
    public void showTimer() {

        mTvReget.setEnabled(false);
        mTvReget.setTextColor(getContext().getResources().getColor(
                ResourceUtils.getResourceId(getContext(),
                        "color", "gray")));
        CountDownTimer countDownTimer = new CountDownTimer(60 * 1000, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
                // Same label math as the get-code step, e.g. 45,950 ms becomes 45,850 / 1000 = 45
                // and shows "45s".
                int mseconds = (int) (millisUntilFinished - 100);
                int seconds = mseconds / 1000;
                StringBuffer buf = new StringBuffer();
                buf.append(seconds).append("s");
                mTvReget.setText(buf);
            }

            @Override
            public void onFinish() {
                mTvReget.setText("重新获取");
                mTvReget.setEnabled(true);
                mTvReget.setTextColor(getContext().getResources()
                        .getColor(
                                ResourceUtils.getResourceId(getContext(),
                                        "color", "yellow")));
            }
        };
        countDownTimer.start();
    }
}
