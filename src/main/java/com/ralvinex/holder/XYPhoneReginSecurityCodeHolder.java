/*
 * Drives the SMS-code step for a phone number passed in through setRegMobile, whose state string
 * sets the mode: "1" logs in with the code, and any other value registers. Clicks request a code,
 * submit, go back, toggle the agreement checkbox or open the agreement page; requests go to
 * mUsrMgr and results return through onSuccess. A successful registration saves login info with a
 * freshly generated six-digit password. A successful login saves it with the phone's stored
 * password, taken from AccountApi's map or else from AccountFileUtils via uiHandler. Call
 * fillViewHolder before setRegMobile, because setRegMobile uses widgets that initUI looks up.
 */
package com.ralvinex.holder;

import app.sign.AccountApi;

import android.content.Context;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.luy.event.Event;
import com.luy.event.EventBus;
import com.luy.event.EventEnum;
import com.ralvinex.bean.AccountBean;
import com.ralvinex.bean.ResultBean;
import com.ralvinex.net.JsonHelper;
import com.ralvinex.net.NetWorkAction;
import com.ralvinex.ui.ProtocolActivity;
import com.ralvinex.utils.AccountFileUtils;
import com.ralvinex.utils.BaseAnchorImpl;
import com.ralvinex.utils.NetworkUtils;
import com.ralvinex.utils.PreferenceUtils;
import com.ralvinex.utils.ResourceUtils;
import com.ralvinex.utils.ToastUtils;
import com.xy.xypay.utils.SdkTtClient;

import java.security.SecureRandom;
import java.util.List;
import java.util.Map;

/**
 * 手机号注册 （验证码）
 */
public class XYPhoneReginSecurityCodeHolder extends XYLayoutHolder implements View.OnClickListener {
    /**
     * Message code shared by the getSdPhonePass callback and uiHandler.
     */
    private static final int UPDATE = 100;
    private EditText mEtCode;
    private TextView mTvGetCode;
    /**
     * Starts empty rather than null until setRegMobile supplies the phone.
     */
    private String mPhone = "";
    private ResultBean mBean;
    /**
     * Set just before newMobRegister, and saved on a successful EVENT_NEW_MOB_REG.
     */
    private String mPwd;
    private TextView mTvLogin;
    /**
     * "1" selects the login path in every branch that checks it; any other value, including null,
     * selects registration.
     */
    private String mState;
    private LinearLayout mRegisterRule;
    private ImageView mCheckXieyi;
    /**
     * Consulted only on the registration path; starts false.
     */
    private boolean check = false;


    public XYPhoneReginSecurityCodeHolder(Context context) {
        super(context);
    }

    /**
     * Six random digits joined as text, so the length is always 6 and leading zeros stay; for
     * example, 0,0,7,3,5,1 gives "007351".
     */
    private String getRandomPwd() {
        SecureRandom random = new SecureRandom();
        String result = "";
        for (int i = 0; i < 6; i++) {
            result += random.nextInt(10);
        }
        return result;
    }

    /**
     * Fallback when AccountApi's map has no non-empty password for mPhone; the result returns as
     * an UPDATE message to uiHandler.
     */
    private void getSdPhonePass() {
        AccountFileUtils.getAccounts(new AccountFileUtils.AccountsCallback() {
            @Override
            public void callback(List<AccountBean> bean) {
                Message message = new Message();
                message.what = UPDATE;
                message.obj = bean;
                uiHandler.sendMessage(message);
            }
        });
    }

    /**
     * Runs on the Looper of the constructing thread. The last account matching mPhone supplies the
     * password, and no match leaves it empty; a null list throws on size(), and the catch saves
     * with an empty password. It depends on mBean, which is set only by a successful
     * EVENT_MOB_LOGIN.
     */
    public Handler uiHandler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            switch (msg.what) {
                case UPDATE:
                    try {
                        List<AccountBean> accountBeans = (List<AccountBean>) msg.obj;
                        String pass = "";
                        for (int i = 0; i < accountBeans.size(); i++) {
                            if(TextUtils.equals(mPhone,accountBeans.get(i).getAccount())){
                                pass = accountBeans.get(i).getPassword();
                            }
                        }
                        AccountApi.getInstance().saveLoginInfoWithName(mBean, pass, mPhone);
                        AccountApi.getInstance().requestResourceInfo(getContext());
                    }catch (Exception e){
                        AccountApi.getInstance().saveLoginInfoWithName(mBean, "", mPhone);
                        AccountApi.getInstance().requestResourceInfo(getContext());
                    }
                    break;
            }
            return false;
        }
    });

    @Override
    public void fillViewHolder(ViewGroup parent) {
        mParentView = parent;
        // Inflated with a null root, so match-parent params are given when adding; initUI runs
        // afterwards because it searches mMyView.
        mMyView = mInflater.inflate(
                ResourceUtils.getResourceId(getContext(), "layout",
                        "xy_holder_phone_regin_security_code"), null);
        android.view.ViewGroup.LayoutParams lp =
                new android.view.ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        mParentView.addView(mMyView, lp);
        initUI();
    }

    @Override
    protected void initUI() {
        mTvGetCode = (TextView) mMyView.findViewById(ResourceUtils
                .getResourceId(getContext(), "id", "reg_mobile_code_tv"));
        mEtCode = (EditText) mMyView.findViewById(ResourceUtils
                .getResourceId(getContext(), "id", "xy_reg_mobile_et"));
        mTvLogin = (TextView) mMyView.findViewById(ResourceUtils
                .getResourceId(getContext(), "id", "reg_next_tv"));
        mTvLogin.setOnClickListener(this);
        mTvGetCode.setOnClickListener(this);
        View back = mMyView.findViewById(ResourceUtils
                .getResourceId(getContext(), "id", "iv_back"));
        back.setOnClickListener(this);
        mCheckXieyi = mMyView.findViewById(ResourceUtils.getResourceId(getContext(),"id",
                "onekeyregin_holder_check_xieyi_iv"));
        mCheckXieyi.setOnClickListener(this);
        mMyView.findViewById(ResourceUtils.getResourceId(getContext(),"id",
                "onekeyregin_holder_xieyi_tv")).setOnClickListener(this);
        // Shown or hidden only by setRegMobile, according to the mode.
        mRegisterRule = mMyView.findViewById(ResourceUtils.getResourceId(getContext(),"id",
                "ll_register"));
    }

    /**
     * Sets the button label and the rule section's visibility from state; "1" gives "登录" with the
     * rules hidden, and anything else gives "注册并登录" with the rules shown.
     */
    public void setRegMobile(String mobile,String state) {
        mPhone = mobile;
        mState = state;
        if(TextUtils.equals(mState,"1")){
            mTvLogin.setText("登录");
            mRegisterRule.setVisibility(View.GONE);
        }else {
            mTvLogin.setText("注册并登录");
            mRegisterRule.setVisibility(View.VISIBLE);
        }
    }


    @Override
    public void updataViewHolder(Message msg) {

    }

    @Override
    public void onClick(View v) {
        if(v.getId() == ResourceUtils.getResourceId(getContext(),"id","reg_mobile_code_tv")){
            if(!NetworkUtils.isNetworkAvailable(getContext())){
                ToastUtils.showLongToast(getContext(), "请先连接网络");
                return;
            }
            // The code request follows the mode: the login code for "1", and the registration code
            // otherwise.
            if(TextUtils.equals(mState,"1")) {
                mUsrMgr.getMobLoginCode(this, mPhone);
            }else {
                mUsrMgr.getMobRegCode(this, mPhone);
            }

        } else if(v.getId() == ResourceUtils.getResourceId(getContext(),"id","reg_next_tv")) {
            if(!NetworkUtils.isNetworkAvailable(getContext())){
                ToastUtils.showLongToast(getContext(), "请先连接网络");
                return;
            }
            String mobile_code = mEtCode.getText().toString().trim();
            if (TextUtils.isEmpty(mobile_code)) {
                ToastUtils.showLongToast(getContext(), "请输入手机验证码");
                return;
            }
            // The agreement is required only when registering; login with state "1" skips this
            // check.
            if(!TextUtils.equals(mState,"1") && !check){
                ToastUtils.showLongToast(getContext(), "请勾选注册协议");
                return;
            }
            if(TextUtils.equals(mState,"1")) {
                mUsrMgr.loginByMobile(this, mPhone, mobile_code);

            }else {
                // A new password per attempt, kept in mPwd so onSuccess can save the one that was
                // sent.
                mPwd = getRandomPwd();
                mUsrMgr.newMobRegister(this, mPhone, mPwd, mobile_code);
            }

        }else if(v.getId() == ResourceUtils.getResourceId(getContext(),"id","iv_back")) {
            // Going back posts VIEW_PHONE_REGIN with state "select_login".
            Event event= Event.CreateEvent(EventEnum.VIEW_PHONE_REGIN);
            event.params.put("state", "select_login");
            EventBus.getDefault().post(event);

        } else if(v.getId() == ResourceUtils.getResourceId(getContext(),"id",
                "onekeyregin_holder_check_xieyi_iv")) {
            if(check){
                check = false;
                mCheckXieyi.setImageResource(ResourceUtils.getResourceId(getContext(),
                        "drawable","mg_register_protocol_unchecked"));
            }else{
                check = true;
                mCheckXieyi.setImageResource(ResourceUtils.getResourceId(getContext(),
                        "drawable","mg_register_protocol_checked"));
            }
        } else if(v.getId() == ResourceUtils.getResourceId(getContext(),"id",
                "onekeyregin_holder_xieyi_tv")) {
            if(!NetworkUtils.isNetworkAvailable(getContext())){
                ToastUtils.showLongToast(getContext(), "请先连接网络");
                return;
            }
            ProtocolActivity.start(getContext(), AccountApi.getInstance().getProtocolUrl());
        }
    }

    @Override
    public void onSuccess(NetWorkAction action, ResultBean bean) {
        // Branches that return skip the closing toast; a non-zero ret breaks to it, and unlisted
        // actions return silently.
        switch (action) {
            case EVENT_GET_MOB_CODE:
                if (bean.getRet() == 0) {
                    showTimer();
                    return;
                }
                break;
            case EVENT_NEW_MOB_REG:
                if (bean.getRet() == 0) {
                    AccountApi.getInstance().saveLoginInfoWithName(bean, mPwd, mPhone);
                    AccountApi.getInstance().requestResourceInfo(getContext());
                    return;
                }
                break;
            case EVENT_MOB_LOGIN:
                if (bean.getRet() == 0) {
                    // Stored so that uiHandler can save this result if the file lookup is needed.
                    mBean = bean;
                    Map<String, AccountBean> beanMap = AccountApi.getInstance().getAccounts();
                    if(beanMap != null && beanMap.get(mPhone) != null
                            && !TextUtils.isEmpty(beanMap.get(mPhone).getPassword())){
                        String pass = beanMap.get(mPhone).getPassword();
                        AccountApi.getInstance().saveLoginInfoWithName(bean, pass, mPhone);
                        AccountApi.getInstance().requestResourceInfo(getContext());
                    }else {
                        getSdPhonePass();
                    }
                    // Reads the uid from the response data; this runs immediately, even when the
                    // password is still being fetched from the file.
                    SdkTtClient.setLogin(JsonHelper.getJSONValueByKey(bean.getData().toString(), "uid"));
                    return;
                }
                break;
            default:
                return;
        }
        // Reached only by a non-zero ret on one of the three handled actions.
        ToastUtils.showToast(getContext(), bean.getMsg());
    }

    /**
     * Disables the get-code button and starts a new 60-second countdown with one-second ticks on
     * each call.
     */
    public void showTimer() {
        mTvGetCode.setEnabled(false);
        CountDownTimer timer = new CountDownTimer(60000, 1000) {
            @Override
            public void onTick(long l) {
                // The cast binds to l - 100 before dividing; for example, 30,020 ms gives 29
                // ("29s") and 1,080 ms gives 0 ("0s").
                int time = (int) (l - 100) / 1000;
                StringBuffer s = new StringBuffer();
                s.append(time).append("s");
                mTvGetCode.setText(s);
            }
            @Override
            public void onFinish() {
                // Restores the label and re-enables the button that showTimer disabled.
                mTvGetCode.setText("重新获取");
                mTvGetCode.setEnabled(true);
            }
        };
        timer.start();
    }
}
