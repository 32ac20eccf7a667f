/*
 * Drives the phone-number registration screen: it inflates its layout into a parent, wires clicks
 * for requesting an SMS code, submitting, going back, toggling the agreement checkbox and opening
 * the agreement and privacy pages, and reacts to network results passed to onSuccess. Submitting
 * generates a six-digit password and hands phone, code and password to mUsrMgr. A successful
 * EVENT_MOB_LOGIN_REG result saves login info through AccountApi and then requests resource info.
 * The password saved is the generated one when the result is a new registration; otherwise it is
 * the phone's stored password, looked up first in AccountApi's map and then through
 * AccountFileUtils, whose result comes back through uiHandler. fillViewHolder must run before any
 * click or result handling, because it creates mMyView and the widgets the other methods use.
 */
package com.ralvinex.holder;

import app.sign.AccountApi;

import android.app.Activity;
import android.content.Context;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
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
import com.ralvinex.utils.ActionHelper;
import com.ralvinex.utils.BaseAnchorImpl;
import com.ralvinex.utils.NetworkUtils;
import com.ralvinex.utils.PreferenceUtils;
import com.ralvinex.utils.ResourceUtils;
import com.ralvinex.utils.StringUtils;
import com.ralvinex.utils.ToastUtils;
import com.ralvinex.utils.YpfUtils;
import com.xy.xypay.utils.SdkTtClient;

import java.security.SecureRandom;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

/**
 * 手机号注册（完成注册）
 */
public class XYPhoneReginHolder extends XYLayoutHolder implements View.OnClickListener {
    /**
     * Message code shared by the getSdPhonePass callback and uiHandler; both sides must use the
     * same value.
     */
    private static final int UPDATE = 100;
    private EditText mRegPhoneEt;
    private EditText mRegCodeEt;
    /**
     * Phone as read on the last submit or get-code tap; onSuccess and uiHandler use this value,
     * not the field's current text.
     */
    private String mMobile;
    private TextView mTvGetCode;
    /**
     * Replaced on every submit; saved as the password only when the result's action_type is "reg".
     */
    private String randomPwd;
    /**
     * Kept so that uiHandler, which runs after the file lookup, can save the same result object.
     */
    private ResultBean mBean;
    private ImageView mCheckXieyi;
    /**
     * Starts false, so the agreement icon must be tapped once before submitting is allowed.
     */
    private boolean check = false;
    /**
     * Only "accout_login" sends the back button to the MG login view; null or any other value goes
     * to EVENT_OTHER_WAY.
     */
    private String mFrom;

    public XYPhoneReginHolder(Context context) {
        super(context);
    }

    /**
     * Appends six digits from 0 to 9 as text, so leading zeros survive and the length is always 6;
     * for example, draws 0,4,2,9,1,7 give "042917".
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
     * Fallback when AccountApi's map has no non-empty password for mMobile; the list is posted as
     * an UPDATE message so the save runs in uiHandler.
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
     * Bound to the Looper of the thread that constructs this holder. The scan lets the last
     * matching account win and leaves pass empty when none matches; a null list makes size()
     * throw, and the catch then saves with an empty password.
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
                            if(TextUtils.equals(mMobile,accountBeans.get(i).getAccount())){
                                pass = accountBeans.get(i).getPassword();
                            }
                        }
                        // Login info is saved before resource info is requested, the same order as
                        // in every success path.
                        AccountApi.getInstance().saveLoginInfoWithName(mBean, pass, mMobile);
                        AccountApi.getInstance().requestResourceInfo(getContext());
                    }catch (Exception e){
                        AccountApi.getInstance().saveLoginInfoWithName(mBean, "", mMobile);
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
        // Inflated with a null root, so match-parent layout params are given explicitly when the
        // view is added; initUI runs after this because it searches mMyView.
        mMyView = mInflater.inflate(
                ResourceUtils.getResourceId(getContext(), "layout", "xy_holder_phone_regin"), null);
        android.view.ViewGroup.LayoutParams lp = new android.view.ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        mParentView.addView(mMyView, lp);
        initUI();
    }

    @Override
    protected void initUI() {
        // Ids are resolved by name through ResourceUtils; a name missing from the layout gives a
        // null view, and setting its listener then throws.
        mRegPhoneEt = (EditText) mMyView.findViewById(
                ResourceUtils.getResourceId(getContext(), "id", "xy_reg_mobile_et"));
        View nextBtn = mMyView.findViewById(
                ResourceUtils.getResourceId(getContext(), "id", "reg_next_tv"));
        nextBtn.setOnClickListener(this);
        View back = mMyView.findViewById(
                ResourceUtils.getResourceId(getContext(), "id", "iv_back"));
        back.setOnClickListener(this);
        mTvGetCode = (TextView) mMyView.findViewById(
                ResourceUtils.getResourceId(getContext(), "id", "reg_mobile_code_tv"));
        mTvGetCode.setOnClickListener(this);
        mRegCodeEt = (EditText) mMyView.findViewById(
                ResourceUtils.getResourceId(getContext(), "id", "xy_reg_code_et"));

        mCheckXieyi = mMyView.findViewById(ResourceUtils.getResourceId(getContext(),"id",
                "onekeyregin_holder_check_xieyi_iv"));
        mCheckXieyi.setOnClickListener(this);
        mMyView.findViewById(ResourceUtils.getResourceId(getContext(),"id",
                "onekeyregin_holder_xieyi_tv")).setOnClickListener(this);
        mMyView.findViewById(ResourceUtils.getResourceId(getContext(),"id",
                "onekeyregin_holder_yinsi_tv")).setOnClickListener(this);
        // Shows the privacy badge only while PreferenceUtils reports it should be visible; tapping
        // the privacy link hides it again.
        if(PreferenceUtils.checkClickNewBtnVis(getContext())){
            mMyView.findViewById(ResourceUtils.getResourceId(getContext(),"id",
                    "tv_private_version_new")).setVisibility(View.VISIBLE);
        }else {
            mMyView.findViewById(ResourceUtils.getResourceId(getContext(),"id",
                    "tv_private_version_new")).setVisibility(View.GONE);
        }
    }

    @Override
    public void onClick(View v) {
        // Each branch resolves its id by name on every tap and compares it with the clicked view's
        // id.
        if (v.getId() == ResourceUtils.getResourceId(getContext(), "id", "reg_next_tv")) {
            if(!NetworkUtils.isNetworkAvailable(getContext())){
                ToastUtils.showLongToast(getContext(), "请先连接网络");
                return;
            }
            // Checked before the phone is read, so an unchecked agreement stops the tap even when
            // the phone is valid.
            if(!check){
                ToastUtils.showLongToast(getContext(), "请勾选MG游戏用户协议");
                return;
            }
            mMobile = mRegPhoneEt.getText().toString();
            // Empty input is rejected before the format check.
            if (TextUtils.isEmpty(mMobile) || !StringUtils.isPhoneNumberValid(mMobile)) {
                ToastUtils.showLongToast(getContext(), "手机号码为空或者格式不正确");
                return;
            }
            String code = mRegCodeEt.getText().toString().trim();
            // A fresh password for each attempt; only the latest one is saved if the result is a
            // registration.
            randomPwd = getRandomPwd();
            mUsrMgr.registerByMobile(getContext(), this, mMobile, code, randomPwd);
        } else if (v.getId() == ResourceUtils.getResourceId(getContext(), "id", "iv_back")) {
            if(TextUtils.equals(mFrom,"accout_login")){
                EventBus.getDefault().post(Event.CreateEvent(EventEnum.EVENT_MG_LOGIN));
            }else {
                EventBus.getDefault().post(Event.CreateEvent(EventEnum.EVENT_OTHER_WAY));
            }
        } else if (v.getId() == ResourceUtils.getResourceId(getContext(), "id", "reg_mobile_code_tv")) {
            if(!NetworkUtils.isNetworkAvailable(getContext())){
                ToastUtils.showLongToast(getContext(), "请先连接网络");
                return;
            }
            mMobile = mRegPhoneEt.getText().toString();
            if (TextUtils.isEmpty(mMobile) || !StringUtils.isPhoneNumberValid(mMobile)) {
                ToastUtils.showLongToast(getContext(), "手机号码为空或者格式不正确");
                return;
            }
            // The countdown is not started here; showTimer runs only when onSuccess gets
            // EVENT_NEW_MOB_LOGIN_CODE with ret 0.
            mUsrMgr.sendLoginSmsCode(getContext(), this, mMobile);
        } else if(v.getId() == ResourceUtils.getResourceId(getContext(),"id",
                "onekeyregin_holder_check_xieyi_iv")) {
            // Flips the flag and swaps the icon to match, so the flag and the image stay in step.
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
            ProtocolActivity.start(getContext(),AccountApi.getInstance().getProtocolUrl());
        }else if(v.getId() == ResourceUtils.getResourceId(getContext(),"id",
                "onekeyregin_holder_yinsi_tv")) {
            // Hides the badge and stores the current privacy version through PreferenceUtils
            // before opening the privacy page.
            mMyView.findViewById(ResourceUtils.getResourceId(getContext(),"id",
                    "tv_private_version_new")).setVisibility(View.GONE);
            PreferenceUtils.setPrivateVersionVis(getContext(),
                    PreferenceUtils.getPrivateVersion(getContext()));
            ProtocolActivity.start(getContext(),AccountApi.getInstance().getPrivacyUrl());
        }
    }

    @Override
    public void updataViewHolder(Message msg) {

    }

    @Override
    public void onSuccess(NetWorkAction action, ResultBean bean) {
        // Branches that return skip the closing toast; branches that break show bean's message;
        // unlisted actions return silently.
        switch (action) {
            case EVENT_CHECK_MOBILE:
                if(bean.getRet() == 0){
                    String data = bean.getData().toString();
                    // The state value from the response is forwarded with the phone to the
                    // security-code view.
                    String state = JsonHelper.getJSONValueByKey(data,"state");
                    Event event = Event.CreateEvent(EventEnum.VIEW_PHONE_REGIN_SECURITY_CODE);
                    event.params.put("phone", mMobile);
                    event.params.put("state",state);
                    EventBus.getDefault().post(event);
                }else {
                    ToastUtils.showLongToast(getContext(), bean.getMsg());
                }
                return;
            case EVENT_NEW_MOB_LOGIN_CODE:
                if(bean.getRet() == 0){
                    showTimer();
                    return;
                }
                break;
            case EVENT_MOB_LOGIN_REG:
                if (bean.getRet() == 0) {
                    mBean = bean;
                    try {
                        JSONObject jsonObject = new JSONObject(mBean.getData().toString());
                        // Only an action_type of exactly "reg" takes the new-account path, which
                        // saves the generated randomPwd.
                        if(jsonObject.has("action_type")
                                && jsonObject.get("action_type") != null
                                && TextUtils.equals(jsonObject.getString("action_type"),"reg") ){
                            // A missing uid skips the register report and the handler message, but
                            // login info is still saved with randomPwd.
                            try {
                                String uid = jsonObject.get("uid").toString();
                                SdkTtClient.setRegister("mobile", uid);
                                Message msg = new Message();
                                // Sends what 3 with the uid to BaseAnchorImpl.mHandler, and only
                                // when that handler is non-null.
                                msg.what= 3;
                                msg.obj= uid;
                                Handler handler = BaseAnchorImpl.mHandler;
                                if(handler != null){
                                    handler.sendMessage(msg);
                                }
                            }catch (Exception e){
                            }
                            AccountApi.getInstance().saveLoginInfoWithName(mBean, randomPwd, mMobile);
                            AccountApi.getInstance().requestResourceInfo(getContext());
                            return;
                        }
                        // An existing account uses the password already stored for this phone; an
                        // empty or absent one falls back to the file lookup.
                        Map<String, AccountBean> beanMap = AccountApi.getInstance().getAccounts();
                        if(beanMap != null && beanMap.get(mMobile) != null
                                && !TextUtils.isEmpty(beanMap.get(mMobile).getPassword())){
                            String pass = beanMap.get(mMobile).getPassword();
                            AccountApi.getInstance().saveLoginInfoWithName(mBean, pass, mMobile);
                            AccountApi.getInstance().requestResourceInfo(getContext());
                        }else {
                            getSdPhonePass();
                        }
                        // Runs right after the file lookup starts, without waiting for it; the
                        // "reg" path returned earlier and never reaches this. Any exception here,
                        // such as unparsable data, is swallowed: nothing is saved and no toast is
                        // shown.
                        SdkTtClient.setLogin(jsonObject.get("uid").toString());
                    }catch (Exception e){
                    }
                    return;
                }
                else if(bean.getRet() == 1000000){
                    YpfUtils.dismissProgress();
                    ((Activity) getContext()).finish();
                    ActionHelper.notifyLogin(getContext(), 1002, bean.getMsg());
                    return;
                }
                break;
            default:
                return;
        }
        // Reached only by a non-zero ret on EVENT_NEW_MOB_LOGIN_CODE, or a ret on
        // EVENT_MOB_LOGIN_REG other than 0 and 1000000.
        ToastUtils.showToast(getContext(), bean.getMsg());
    }

    public void setFrom(String from) {
        mFrom = from;
    }

    /**
     * Disables the get-code button for 60 seconds with one-second ticks; every call starts a
     * separate timer.
     */
    public void showTimer() {
        mTvGetCode.setEnabled(false);
        CountDownTimer timer = new CountDownTimer(60000, 1000) {
            @Override
            public void onTick(long l) {
                // The cast applies to l - 100 before the integer division; for example, 59,990 ms
                // gives 59 ("59s") and 1,050 ms gives 0 ("0s").
                int time = (int) (l - 100) / 1000;
                StringBuffer s = new StringBuffer();
                s.append(time).append("s");
                mTvGetCode.setText(s);
            }
            @Override
            public void onFinish() {
                // Re-enabling here is the only thing that undoes the disable at the start of
                // showTimer.
                mTvGetCode.setText("重新获取");
                mTvGetCode.setEnabled(true);
            }
        };
        timer.start();
    }
}
