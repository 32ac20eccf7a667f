/*
 * Lets a logged-in user change the password either by typing the old one or with an SMS code sent
 * to the bound phone. A third state sends users without a phone to bind one. Taps on the two tabs
 * set mode to 1, 2 or 3 and swap which layout is visible, and the OK button reads mode to choose
 * the request. Requests go through AccountApi with this activity as the callback. onSuccess
 * dispatches on the NetWorkAction, either to store the new token and credentials or to start the
 * 60-second resend countdown. The phone number arrives as the "phone" intent extra and decides
 * whether the phone form can be used.
 */
package com.ralvinex.ui;

import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.InputType;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import app.sign.AccountApi;

import com.ralvinex.bean.ResultBean;
import com.ralvinex.net.AsyncHttpCallBack;
import com.ralvinex.net.JsonHelper;
import com.ralvinex.net.NetWorkAction;
import com.ralvinex.utils.AccountMaskUtils;
import com.ralvinex.utils.ActivityStack2;
import com.ralvinex.utils.NetworkUtils;
import com.ralvinex.utils.PreferenceUtils;
import com.ralvinex.utils.ResourceUtils;
import com.ralvinex.utils.ToastUtils;

public class ModifyPwdActivity extends BaseFragmentActivity implements View.OnClickListener, AsyncHttpCallBack<ResultBean> {
    private ImageView ivBack;
    private ImageView ivNewPwdSee;
    private ImageView ivPhoneNewPwdSee;
    private TextView tvGoGame;
    private TextView tvByPwd;
    private TextView tvByPhone;
    private TextView tvAccount;
    private TextView tvPhoneAccount;
    private TextView tvNoBindAccount;
    private TextView tvPhone;
    private TextView tvGetCode;
    private TextView tvOk;
    private EditText etOldPwd;
    private EditText etNewPwd;
    private EditText etCode;
    private EditText etPhoneNewPwd;
    private View layoutUsePwd;
    private View layoutUsePhone;
    private View layoutNoBind;
    /**
     * Bound phone taken from the intent extra; when it is empty or null, the phone tab switches to
     * mode 3 instead of the code form.
     */
    private String phone;
    private String accountName;
    /**
     * Created by startCountDown and cancelled in onDestroy.
     */
    CountDownTimer countDownTimer;
    /**
     * 1 is the old-password form, 2 the phone-code form and 3 the no-bound-phone prompt. It starts
     * at 1, so OK acts on the password form until a tab is tapped.
     */
    private int mode = 1;
    /**
     * Tracks whether etNewPwd currently shows plain text, and is flipped by its eye icon;
     * phoneNewPwdVisible does the same for the phone form's field.
     */
    private boolean newPwdVisible = false;
    private boolean phoneNewPwdVisible = false;

    public ModifyPwdActivity() {
    }

    /**
     * Checks connectivity before asking for a code. The reply is handled in onSuccess under
     * EVENT_FIND_MOBILE_GET_CODE, which starts the countdown only when ret is 0.
     */
    private void getCode() {
        if (!NetworkUtils.isNetworkAvailable(this)) {
            ToastUtils.showLongToast(this, "请先连接网络");
        } else {
            AccountApi.getInstance().findMobileGetCode(this, this.phone);
        }

    }

    /**
     * No connectivity or input check here; the mode 2 branch of the OK handler checks both before
     * calling.
     */
    private void findPwdByPhone(String code, String newPwd) {
        AccountApi.getInstance().findPwdByMobile(this, this.phone, code, newPwd);
    }

    /**
     * Reads the stored password from the last-login record, whose fields are joined by "&#&". For
     * example "user&#&pw" splits into ["user", "pw"] and "pw" is returned. A missing record, a
     * record without the separator, or any exception yields "".
     */
    private String getLastLoginPassword() {
        try {
            String lastLogin = PreferenceUtils.getLastUserLogin(this);
            if (!TextUtils.isEmpty(lastLogin)) {
                String[] uInfo = lastLogin.split("&#&");
                if (uInfo != null && uInfo.length > 1) {
                    return uInfo[1];
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return "";
    }

    /**
     * The new password is passed twice, as both the new value and its confirmation; the reply
     * arrives as EVENT_CHANGE_PWD.
     */
    private void changePwd(String applyPwd, String rePwd) {
        AccountApi.getInstance().changePassword(this, applyPwd, rePwd, rePwd);
    }

    /**
     * Must run after initViews has found the TextViews it writes to. The phone mask keeps the
     * first three and last four digits of an eleven-digit run, so "12345678901" becomes
     * "123****8901". A number without such a run is shown unchanged.
     */
    private void initData() {
        this.phone = this.getIntent().getStringExtra("phone");
        this.accountName = PreferenceUtils.getAccountName(this);
        this.tvAccount.setText(AccountMaskUtils.maskAccount(this.accountName));
        this.tvPhoneAccount.setText(AccountMaskUtils.maskAccount(this.accountName));
        // The no-bind view shows the account name unmasked, unlike the two labels above.
        this.tvNoBindAccount.setText(this.accountName);
        if (!TextUtils.isEmpty(this.phone)) {
            this.tvPhone.setText(this.phone.replaceAll("(\\d{3})\\d{4}(\\d{4})", "$1****$2"));
        }

    }

    /**
     * Views are found by resource name through ResourceUtils, so each name here must match an id
     * in the layout set in onCreate.
     */
    private void initViews() {
        this.ivBack = (ImageView)this.findViewById(ResourceUtils.getResourceId(this, "id","iv_back"));
        this.ivNewPwdSee = (ImageView)this.findViewById(ResourceUtils.getResourceId(this, "id","xy_activity_modify_pwd_new_pwd_see"));
        this.ivPhoneNewPwdSee = (ImageView)this.findViewById(ResourceUtils.getResourceId(this, "id","xy_activity_modify_pwd_usephone_new_pwd_see"));
        this.tvGoGame = (TextView)this.findViewById(ResourceUtils.getResourceId(this, "id","go_game"));
        this.tvByPwd = (TextView)this.findViewById(ResourceUtils.getResourceId(this, "id","xy_activity_modify_pwd_by_pwd"));
        this.tvByPhone = (TextView)this.findViewById(ResourceUtils.getResourceId(this, "id","xy_activity_modify_pwd_by_phone"));
        this.tvAccount = (TextView)this.findViewById(ResourceUtils.getResourceId(this, "id","xy_activity_modify_pwd_account"));
        this.tvPhoneAccount = (TextView)this.findViewById(ResourceUtils.getResourceId(this, "id","xy_activity_modify_pwd_usephone_account"));
        this.tvNoBindAccount = (TextView)this.findViewById(ResourceUtils.getResourceId(this, "id","xy_activity_modify_pwd_usephone_nobind_account"));
        this.tvPhone = (TextView)this.findViewById(ResourceUtils.getResourceId(this, "id","xy_activity_modify_pwd_usephone_phone"));
        this.tvGetCode = (TextView)this.findViewById(ResourceUtils.getResourceId(this, "id","xy_activity_modify_pwd_usephone_getcode"));
        this.tvOk = (TextView)this.findViewById(ResourceUtils.getResourceId(this, "id", "xy_activity_modify_pwd_ok"));
        this.etOldPwd = (EditText)this.findViewById(ResourceUtils.getResourceId(this, "id","xy_activity_modify_pwd_old_pwd"));
        this.etNewPwd = (EditText)this.findViewById(ResourceUtils.getResourceId(this, "id","xy_activity_modify_pwd_new_pwd"));
        this.etCode = (EditText)this.findViewById(ResourceUtils.getResourceId(this, "id","xy_activity_modify_pwd_usephone_code"));
        this.etPhoneNewPwd = (EditText)this.findViewById(ResourceUtils.getResourceId(this,"id","xy_activity_modify_pwd_usephone_new_pwd"));
        this.layoutUsePwd = this.findViewById(ResourceUtils.getResourceId(this,"id","xy_activity_modify_pwd_usepwd"));
        this.layoutUsePhone = this.findViewById(ResourceUtils.getResourceId(this, "id","xy_activity_modify_pwd_usephone"));
        this.layoutNoBind = this.findViewById(ResourceUtils.getResourceId(this, "id","xy_activity_modify_pwd_usephone_nobind"));
        // Prefills the old-password field from the last-login record, so mode 1 can often be
        // submitted without typing the old password.
        this.etOldPwd.setText(this.getLastLoginPassword());
        this.ivBack.setOnClickListener(this);
        this.tvGoGame.setOnClickListener(this);
        this.tvByPwd.setOnClickListener(this);
        this.tvByPhone.setOnClickListener(this);
        this.ivNewPwdSee.setOnClickListener(this);
        this.ivPhoneNewPwdSee.setOnClickListener(this);
        this.tvGetCode.setOnClickListener(this);
        this.tvOk.setOnClickListener(this);
        // Called last because it writes into the views looked up above.
        this.initData();
    }

    /**
     * Dispatches on the request kind; ret 0 means success, and data holds a JSON object read by
     * key. On both password-changing paths the new token is stored first. The new password is then
     * saved under both the phone and the username. When the returned username equals the stored
     * one, the phone entry is saved first and the username last; otherwise the order is reversed.
     * Only success closes the screen.
     */
    @Override
    public void onSuccess(NetWorkAction action, ResultBean result) {
        String token;
        String name;
        String phone;
        String pwd;
        switch(action) {
            case EVENT_CHANGE_PWD:
                if (result.getRet() == 0) {
                    token = JsonHelper.getJSONValueByKey(result.getData().toString(), "token");
                    name = JsonHelper.getJSONValueByKey(result.getData().toString(), "username");
                    phone = JsonHelper.getJSONValueByKey(result.getData().toString(), "phone");
                    PreferenceUtils.setToken(this, token);
                    // Reads the field again when the reply arrives rather than keeping the value
                    // that was sent, so the field's text at that moment is what gets saved.
                    pwd = this.etNewPwd.getText().toString().trim();
                    if(TextUtils.equals(PreferenceUtils.getUserName(this), name)) {
                        AccountApi.getInstance().saveCurrentAccount(pwd, phone);
                        AccountApi.getInstance().saveCurrentAccount(pwd, name);
                    } else {
                        AccountApi.getInstance().saveCurrentAccount(pwd, name);
                        AccountApi.getInstance().saveCurrentAccount(pwd, phone);
                    }

                    ToastUtils.showLongToast(this, "修改密码成功");
                    this.finish();
                } else {
                    ToastUtils.showToast(this, result.getMsg());
                }
                break;
            case EVENT_FIND_MOBILE_GET_CODE:
                if (result.getRet() == 0) {
                    ToastUtils.showLongToast(this, "验证码发送成功");
                    // The countdown starts only after a successful send, so a failed request
                    // leaves the button enabled for another try.
                    this.startCountDown();
                } else {
                    ToastUtils.showLongToast(this, result.getMsg());
                }
                break;
            // Same handling as EVENT_CHANGE_PWD, but the password saved comes from the phone
            // form's field.
            case EVENT_FIND_PWD_BY_MOBILE:
                if (result.getRet() == 0) {
                    if (result.getRet() == 0) {
                        token = JsonHelper.getJSONValueByKey(result.getData().toString(), "token");
                        name = JsonHelper.getJSONValueByKey(result.getData().toString(), "username");
                        phone = JsonHelper.getJSONValueByKey(result.getData().toString(), "phone");
                        PreferenceUtils.setToken(this, token);
                        pwd = this.etPhoneNewPwd.getText().toString().trim();
                        if(TextUtils.equals(PreferenceUtils.getUserName(this), name)) {
                            AccountApi.getInstance().saveCurrentAccount(pwd, phone);
                            AccountApi.getInstance().saveCurrentAccount(pwd, name);
                        } else {
                            AccountApi.getInstance().saveCurrentAccount(pwd, name);
                            AccountApi.getInstance().saveCurrentAccount(pwd, phone);
                        }

                        ToastUtils.showLongToast(this, "修改密码成功");
                        this.finish();
                    } else {
                        ToastUtils.showToast(this, result.getMsg());
                    }
                } else {
                    ToastUtils.showLongToast(this, result.getMsg());
                }
        }

    }

    /**
     * Disables the get-code button for 60 s and relabels it once per second. onTick subtracts 100
     * ms before the integer division. The first tick, at about 60 000 ms left, gives (60 000 −
     * 100) / 1000 = 59, so the label reads "59s". onFinish restores the button with a retry label.
     */
    public void startCountDown() {
        this.tvGetCode.setEnabled(false);
        this.countDownTimer = new CountDownTimer(60000L, 1000L) {
            @Override
            public void onFinish() {
                ModifyPwdActivity.this.tvGetCode.setText("重新获取");
                ModifyPwdActivity.this.tvGetCode.setEnabled(true);
            }

            @Override
            public void onTick(long millisUntilFinished) {
                int seconds = (int)(millisUntilFinished - 100L) / 1000;
                StringBuffer sb = new StringBuffer();
                sb.append(seconds).append("s");
                ModifyPwdActivity.this.tvGetCode.setText(sb);
            }
        };
        this.countDownTimer.start();
    }

    /**
     * Compares the clicked id against ids resolved by name on each click; every branch returns, so
     * only one action runs per click.
     */
    @Override
    public void onClick(View v) {
        int vId = v.getId();
        if(vId == ResourceUtils.getResourceId(this, "id","iv_back")) {
            this.finish();
        } else {
            if(vId == ResourceUtils.getResourceId(this, "id","go_game")) {
                // Go-to-game asks ActivityStack2 to finish every activity it tracks, then finishes
                // this one.
                ActivityStack2.getInstance().finishAll();
                this.finish();
                return;
            }

            // Switching tabs updates the layouts, tab backgrounds, text colours and mode together.
            // OK reads only mode, so these must stay in step.
            if(vId == ResourceUtils.getResourceId(this, "id","xy_activity_modify_pwd_by_pwd")) {
                this.layoutUsePwd.setVisibility(View.VISIBLE);
                this.layoutUsePhone.setVisibility(View.GONE);
                this.layoutNoBind.setVisibility(View.GONE);
                this.tvByPwd.setBackgroundResource(ResourceUtils.getResourceId(this, "drawable","float_usercenter_left_choose"));
                this.tvByPhone.setBackgroundResource(ResourceUtils.getResourceId(this, "drawable","float_usercenter_right"));
                this.tvByPwd.setTextColor(this.getResources().getColor(ResourceUtils.getResourceId(this,"color","white")));
                this.tvByPhone.setTextColor(this.getResources().getColor(ResourceUtils.getResourceId(this,"color","text_4c")));
                this.mode = 1;
                this.tvOk.setText("确定");
                return;
            }

            // Without a bound phone, the phone tab shows the no-bind layout and turns OK into a
            // bind-phone link (mode 3); with one, it shows the code form (mode 2).
            if(vId == ResourceUtils.getResourceId(this, "id","xy_activity_modify_pwd_by_phone")) {
                if(TextUtils.isEmpty(this.phone)) {
                    this.layoutUsePwd.setVisibility(View.GONE);
                    this.layoutUsePhone.setVisibility(View.GONE);
                    this.layoutNoBind.setVisibility(View.VISIBLE);
                    this.mode = 3;
                    this.tvOk.setText("前往绑定手机");
                } else {
                    this.layoutUsePwd.setVisibility(View.GONE);
                    this.layoutUsePhone.setVisibility(View.VISIBLE);
                    this.layoutNoBind.setVisibility(View.GONE);
                    this.mode = 2;
                    this.tvOk.setText("确定");
                }

                this.tvByPwd.setBackgroundResource(ResourceUtils.getResourceId(this, "drawable","float_usercenter_left"));
                this.tvByPhone.setBackgroundResource(ResourceUtils.getResourceId(this, "drawable","float_usercenter_right_choose"));
                this.tvByPwd.setTextColor(this.getResources().getColor(ResourceUtils.getResourceId(this,"color","text_4c")));
                this.tvByPhone.setTextColor(this.getResources().getColor(ResourceUtils.getResourceId(this,"color","white")));
                return;
            }
            // Hiding uses the text class plus the password variation. Showing sets only the
            // visible-password variation.
            if(vId == ResourceUtils.getResourceId(this, "id","xy_activity_modify_pwd_new_pwd_see")) {
                if(this.newPwdVisible) {
                    this.etNewPwd.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
                    this.ivNewPwdSee.setBackgroundResource(ResourceUtils.getResourceId(this,"drawable","mg_float_eye_close"));
                    this.newPwdVisible = false;
                } else {
                    this.etNewPwd.setInputType(InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
                    this.ivNewPwdSee.setBackgroundResource(ResourceUtils.getResourceId(this, "drawable","mg_float_eye_open"));
                    this.newPwdVisible = true;
                }
                return;
            }

            if(vId == ResourceUtils.getResourceId(this, "id","xy_activity_modify_pwd_usephone_new_pwd_see")) {
                if(this.phoneNewPwdVisible) {
                    this.etPhoneNewPwd.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
                    this.ivPhoneNewPwdSee.setBackgroundResource(ResourceUtils.getResourceId(this,"drawable","mg_float_eye_close"));
                    this.phoneNewPwdVisible = false;
                } else {
                    this.etPhoneNewPwd.setInputType(InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
                    this.ivPhoneNewPwdSee.setBackgroundResource(ResourceUtils.getResourceId(this, "drawable","mg_float_eye_open"));
                    this.phoneNewPwdVisible = true;
                }

                return;
            }

            if(vId == ResourceUtils.getResourceId(this, "id","xy_activity_modify_pwd_usephone_getcode")) {
                this.getCode();
                return;
            }

            // Modes 1 and 2 each check connectivity and non-empty trimmed input before sending.
            // Mode 3 opens BindPhoneActivity, passes on the phone extra, and closes this screen.
            if(vId == ResourceUtils.getResourceId(this, "id","xy_activity_modify_pwd_ok")) {
                if(this.mode == 1) {
                    if(!NetworkUtils.isNetworkAvailable(this)) {
                        ToastUtils.showLongToast(this, "请先连接网络");
                        return;
                    }

                    if(!TextUtils.isEmpty(this.etOldPwd.getText().toString().trim()) && !TextUtils.isEmpty(this.etNewPwd.getText().toString().trim())) {
                        this.changePwd(this.etOldPwd.getText().toString().trim(), this.etNewPwd.getText().toString().trim());
                    } else {
                        ToastUtils.showLongToast(this, "密码不能为空");
                    }
                } else if(this.mode == 2) {
                    if(!NetworkUtils.isNetworkAvailable(this)) {
                        ToastUtils.showLongToast(this, "请先连接网络");
                        return;
                    }

                    if(!TextUtils.isEmpty(this.etCode.getText().toString().trim()) && !TextUtils.isEmpty(this.etPhoneNewPwd.getText().toString().trim())) {
                        this.findPwdByPhone(this.etCode.getText().toString().trim(), this.etPhoneNewPwd.getText().toString().trim());
                    } else {
                        ToastUtils.showLongToast(this, "验证码或密码不能为空");
                    }
                } else if(this.mode == 3) {
                    Intent intent = new Intent(this, BindPhoneActivity.class);
                    intent.putExtra("phone", this.phone);
                    this.startActivity(intent);
                    this.finish();
                }

                return;
            }

        }

    }

    /**
     * Stops the countdown so no later tick writes to the button after the activity is destroyed.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (this.countDownTimer != null) {
            this.countDownTimer.cancel();
        }
    }

    /**
     * The layout and full-screen window size are set before initViews looks up views in that
     * layout.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(ResourceUtils.getResourceId(this,"layout","xy_activity_modify_pwd"));
        this.getWindow().setLayout(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        this.initViews();
    }
}
