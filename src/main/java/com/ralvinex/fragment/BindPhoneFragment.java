/*
 * Binds a mobile number to the signed-in account in two steps: the code button checks the number,
 * starts a 60-second countdown that disables the button, and asks AccountApi for a verification
 * code; the bind button then sends the number and the code. Both requests report back through
 * onSuccess, keyed by NetWorkAction. The phone field is shared state. It is captured on each click
 * and reused after a successful bind to build the BindPhoneResult, store the number in preferences
 * and notify any registered bind callback before the activity is closed.
 */
package com.ralvinex.fragment;

import app.sign.AccountApi;

import android.os.Bundle;
import android.os.CountDownTimer;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ralvinex.bean.ResultBean;
import com.ralvinex.dialog.SelectAutonymDialog;
import com.ralvinex.net.NetWorkAction;
import com.ralvinex.utils.BaseAnchorImpl;
import com.ralvinex.utils.PreferenceUtils;
import com.ralvinex.utils.ResourceUtils;
import com.ralvinex.utils.StringUtils;
import com.ralvinex.utils.ToastUtils;
import com.xy.xypay.bean.BindPhoneResult;
import com.xy.xypay.inters.XYBindPhoneCallback;

/**
 * 绑定手机号
 */
public class BindPhoneFragment extends BaseFragment implements View.OnClickListener, View.OnFocusChangeListener {


    LinearLayout mBindPhoneLayout;
    EditText mEdPhone;
    EditText mEdSecurityCode;
    TextView mTvGetSecurityCode;
    View titleView;

    TextView mTvMsg;

    /**
     * Last trimmed number read on a click. onSuccess uses it after binding, so it reflects the
     * most recent click rather than the field's current text.
     */
    String phone="";

    /**
     * Set by showTimer. It is cancelled in onDestroy so that ticks stop updating the views once
     * the fragment is destroyed, and in stopShowTimer when sending the code fails.
     */
    CountDownTimer mCountDownTimer;


    @Override
    public void onClick(View view) {
        // Views are matched by resolving id names at runtime through ResourceUtils, so these
        // strings must match the names in the layout.
        if (view.getId() == ResourceUtils.getResourceId(getActivity(), "id", "fragment_bindphone_get_security_code_tv")) {//点击获取验证码

            phone = mEdPhone.getText().toString().trim();
            // The countdown starts before the request returns, so a second tap is blocked at once;
            // onSuccess resets it if the server rejects the request.
            if (!"".equals(phone) && StringUtils.isPhoneNumberValid(phone)) {
                showTimer();
                AccountApi.getInstance().bindMobileGetCode(this, phone);
            }else {
                ToastUtils.showLongToast(getActivity(),"手机号码为空或者格式不正确");
            }

        } else if (view.getId() == ResourceUtils.getResourceId(getActivity(), "id", "fragment_bindphone_bind_btn")) {//点击绑定
            phone = mEdPhone.getText().toString().trim();
            String code = mEdSecurityCode.getText().toString();
            // Only emptiness is checked here, and the number format is checked only on the
            // get-code path. The code is not trimmed, so surrounding spaces are sent.
            if ("".equals(phone) || "".equals(code)) {
                ToastUtils.showToast(getActivity(), "手机号码和验证码不能为空");
            } else {
                AccountApi.getInstance().bindMobile(this, phone, code);
            }
        } else if (view.getId() == ResourceUtils.getResourceId(getActivity(), "id", "mImageTitleBack")) {//点击返回
            // Pops this fragment when it was pushed on the back stack; otherwise it is the
            // activity's only screen, and the whole activity is closed.
            if (getFragmentManager().getBackStackEntryCount() > 0) {
                getFragmentManager().popBackStack();
            } else {
                getActivity().finish();
            }
        }

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(ResourceUtils.getResourceId(getActivity(), "layout", "xy_fragment_bind_phone"), container, false);

        mBindPhoneLayout = v.findViewById(ResourceUtils.getResourceId(getActivity(), "id", "bind_phone_ll"));
        mEdPhone = (EditText) v.findViewById(ResourceUtils.getResourceId(getActivity(), "id", "fragment_bindphone_phone_ed"));
        mEdPhone.setOnFocusChangeListener(this);

        mEdSecurityCode = (EditText) v.findViewById(ResourceUtils.getResourceId(getActivity(), "id", "fragment_bindphone_security_code_ed"));
        mEdSecurityCode.setOnFocusChangeListener(this);

        mTvGetSecurityCode = (TextView) v.findViewById(ResourceUtils.getResourceId(getActivity(), "id", "fragment_bindphone_get_security_code_tv"));

        titleView = v.findViewById(ResourceUtils.getResourceId(getActivity(), "id", "title_layout"));

        v.findViewById(ResourceUtils.getResourceId(getActivity(), "id", "mImageTitleBack")).setOnClickListener(this);

        v.findViewById(ResourceUtils.getResourceId(getActivity(), "id", "fragment_bindphone_get_security_code_tv")).setOnClickListener(this);
        v.findViewById(ResourceUtils.getResourceId(getActivity(), "id", "fragment_bindphone_bind_btn")).setOnClickListener(this);
        mTvMsg = (TextView)v.findViewById(ResourceUtils.getResourceId(getActivity(), "id", "fragment_bindphone_phone_ts"));
        // When there are no arguments, getArguments() returns null and the catch leaves the tip
        // and the title at their layout defaults.
        try {
            // The tip is shown only when the "pwd" argument is exactly "1"; any other value, or a
            // missing key, hides it.
            String isAnnounce = getArguments().getString("pwd", "");
            boolean isHideTitleView = getArguments().getBoolean("isHideTitleView", false);
            if (isAnnounce.equals("1")){
                mTvMsg.setVisibility(View.VISIBLE);
            }else {
                mTvMsg.setVisibility(View.GONE);
            }
            titleView.setVisibility(isHideTitleView ? View.GONE : View.VISIBLE);
        } catch (Exception e) {
        }

        return v;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if(mCountDownTimer != null){
            mCountDownTimer.cancel();
        }
    }

    @Override
    public void onFocusChange(View view, boolean hasFocus) {
        // Only gaining focus changes the background; losing focus leaves it unchanged.
        if (hasFocus) {
            mBindPhoneLayout.setBackgroundResource(ResourceUtils.getResourceId(getActivity(), "color", "background"));
        }
    }

    @Override
    public void onSuccess(NetWorkAction action, ResultBean resultBean) {
        switch (action) {
            case EVENT_BOUND_MOBILE_GET_CODE:
                // A nonzero ret means the code was not sent, so the countdown is cancelled and the
                // button is re-enabled. The server message is shown in both cases.
                if (resultBean.getRet() != 0) {
                    stopShowTimer();
                }
                ToastUtils.showToast(getActivity(), resultBean.getMsg());
                break;
            case EVENT_BOUND_MOBILE:
                if (resultBean.getRet() == 0) {
                    // Any exception in this block, for example from a detached fragment, is
                    // swallowed and the remaining steps are skipped.
                    try {
                        ToastUtils.showToast(getActivity(), getActivity().getResources().getString(ResourceUtils.getResourceId(getActivity(), "string", "bind_success")));
                        String uid = PreferenceUtils.getUid(BaseAnchorImpl.sAppContext);

                        BindPhoneResult result = new BindPhoneResult(uid,true,phone);
                        XYBindPhoneCallback callback = BaseAnchorImpl.bindPhoneCallback;

                        // The callback is a static hook that may never have been registered.
                        if(null != callback){
                            callback.onBindPhone(result);
                        }
                        PreferenceUtils.setPhone(BaseAnchorImpl.sAppContext, phone);

                        // When the host is a SelectAutonymDialog, it is told to move on before the
                        // activity finishes.
                        if (getActivity() instanceof SelectAutonymDialog) {//通知切换到下个界面
                            ((SelectAutonymDialog) getActivity()).notifySuccess();
                        }
                        if (getActivity() != null) {
                            getActivity().finish();
                        }
                    } catch (Exception e) {

                    }

                } else {
                    ToastUtils.showToast(getActivity(), resultBean.getMsg());
                }
                break;
        }
    }

    /**
     * 验证码倒计时
     */
    public void showTimer() {
        mTvGetSecurityCode.setEnabled(false);
        mTvGetSecurityCode.setTextColor(getActivity().getResources().getColor(ResourceUtils.getResourceId(getActivity(), "color", "gray")));
        // Runs for 60000 ms in total and ticks every 1000 ms.
        mCountDownTimer = new CountDownTimer(60 * 1000, 1000) {
            @Override
            public void onTick(long showMs) {
                // Subtracting 100 ms before the integer division stops a value that lands exactly
                // on a second from showing the higher number. For example, 60000 ms gives 59900 /
                // 1000 = 59, so the label reads 59s rather than 60s.
                int show = (int) (showMs - 100);
                show = show / 1000;
                StringBuffer sb = new StringBuffer();
                sb.append(show).append("s");
                mTvGetSecurityCode.setText(sb);
            }

            @Override
            public void onFinish() {
                mTvGetSecurityCode.setText("重新获取");
                mTvGetSecurityCode.setEnabled(true);
                mTvGetSecurityCode.setTextColor(BindPhoneFragment.this.getActivity().getResources().getColor(ResourceUtils.getResourceId(BindPhoneFragment.this.getActivity(), "color", "yellow")));
            }
        }.start();
    }

    /**
     * Requires showTimer to have run first, because mCountDownTimer is dereferenced here without a
     * null check.
     */
    public void stopShowTimer() {
        mCountDownTimer.cancel();
        mTvGetSecurityCode.setText("重新获取");
        mTvGetSecurityCode.setEnabled(true);
        mTvGetSecurityCode.setTextColor(BindPhoneFragment.this.getActivity().getResources().getColor(ResourceUtils.getResourceId(BindPhoneFragment.this.getActivity(), "color", "yellow")));
    }


}
