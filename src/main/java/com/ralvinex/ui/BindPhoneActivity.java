/*
 * Binds a phone number to the account by SMS code, or shows the number already bound.
 * updatePhoneState picks one of two layouts from the phone extra. The get-code and bind buttons
 * check the network and their inputs, then call AccountApi with this activity. The replies arrive
 * in onSuccess: a sent code starts a 60-second resend countdown, and a successful bind stores the
 * number and closes the screen. The number stored is the one bindPhone put into the phone field,
 * so that call has to come before its reply is handled.
 */
package com.ralvinex.ui;

import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import app.sign.AccountApi;
import com.ralvinex.bean.ResultBean;
import com.ralvinex.net.AsyncHttpCallBack;
import com.ralvinex.net.NetWorkAction;
import com.ralvinex.utils.ActivityStack2;
import com.ralvinex.utils.AccountMaskUtils;
import com.ralvinex.utils.BaseAnchorImpl;
import com.ralvinex.utils.NetworkUtils;
import com.ralvinex.utils.PreferenceUtils;
import com.ralvinex.utils.ResourceUtils;
import com.ralvinex.utils.ToastUtils;

public class BindPhoneActivity extends BaseFragmentActivity implements View.OnClickListener,AsyncHttpCallBack<ResultBean> {

    private ImageView backView;
    private TextView gameView;
    /**
     * Resend countdown; replaced on each successful code request and cancelled in onDestroy.
     */
    CountDownTimer countDownTimer;
    private TextView getCodeView;
    private TextView bindButton;
    private TextView accountView;
    private TextView phoneView;
    private EditText phoneInput;
    private EditText codeInput;
    private View bindLayout;
    private View unbindLayout;
    /**
     * Holds the intent's phone after updatePhoneState, then the number last submitted by
     * bindPhone; onSuccess saves this field when binding succeeds.
     */
    private String phone;




    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(ResourceUtils.getResourceId(this,"layout","xy_activity_bind_phone"));
        getWindow().setLayout(LayoutParams.MATCH_PARENT,LayoutParams.MATCH_PARENT);
        initViews();
    }

    private void updatePhoneState(){
        // An empty or missing extra shows the input form; any non-empty value shows the bound
        // view, whatever its format.
        phone = getIntent().getStringExtra("phone");
        if(TextUtils.isEmpty(phone)){
            unbindLayout.setVisibility(View.VISIBLE);
            bindLayout.setVisibility(View.GONE);
        }else{
            unbindLayout.setVisibility(View.GONE);
            bindLayout.setVisibility(View.VISIBLE);
            // The account name comes from preferences, not the intent, and is shown masked.
            accountView.setText(AccountMaskUtils.maskAccount(PreferenceUtils.getAccountName(this)));
            // The pattern masks digits 4 to 7 of an 11-digit run, e.g. 12345678901 becomes
            // 123****8901; a number with fewer than 11 digits is shown unchanged.
            if(!TextUtils.isEmpty(phone)){
                // 隐藏手机号中间4位
                phoneView.setText(phone.replaceAll("(\\d{3})\\d{4}(\\d{4})", "$1****$2"));
            }
        }
    }


    private void sendCode(String phone){
        // Only the request goes out here; the countdown starts in onSuccess, and only when ret is
        // 0.
        AccountApi.getInstance().bindMobileGetCode(this, phone);
    }

    private void bindPhone(String phone, String code){
        // Saved before the request because onSuccess stores this field, not the input box, once
        // binding succeeds.
        this.phone = phone;
        AccountApi.getInstance().bindMobile(this, phone, code);
    }

    private void initViews(){

        backView=(ImageView)findViewById(ResourceUtils.getResourceId(this,"id","iv_back"));
        gameView=(TextView)findViewById(ResourceUtils.getResourceId(this,"id","go_game"));
        getCodeView=(TextView)findViewById(ResourceUtils.getResourceId(this,"id","xy_activity_bind_phone_getcode"));
        bindButton=(TextView)findViewById(ResourceUtils.getResourceId(this,"id","xy_activity_bind_phone_btn"));
        accountView=(TextView)findViewById(ResourceUtils.getResourceId(this,"id","xy_activity_bind_phone_account"));
        phoneView=(TextView)findViewById(ResourceUtils.getResourceId(this,"id","xy_activity_bind_phone_phone"));
        phoneInput=(EditText)findViewById(ResourceUtils.getResourceId(this,"id","xy_activity_bind_phone_et"));
        codeInput=(EditText)findViewById(ResourceUtils.getResourceId(this,"id","xy_activity_bind_phone_code_et"));
        unbindLayout=findViewById(ResourceUtils.getResourceId(this,"id","xy_activity_unbind_phone"));
        bindLayout=findViewById(ResourceUtils.getResourceId(this,"id","xy_activity_bind_phone"));

        backView.setOnClickListener(this);
        gameView.setOnClickListener(this);
        getCodeView.setOnClickListener(this);
        bindButton.setOnClickListener(this);

        // Runs after every view is found, since it toggles both layouts and sets text on them.
        updatePhoneState();

    }

    @Override
    public void onSuccess(NetWorkAction action, ResultBean result) {
        switch (action){
            case EVENT_BOUND_MOBILE_GET_CODE:
                // On failure the server's message is shown and the get-code button stays enabled
                // for another try.
                if(result.getRet() == 0){
                    ToastUtils.showLongToast(this, "验证码发送成功");
                    startCountDown();
                }else {
                    ToastUtils.showLongToast(this, "" + result.getMsg());
                }
                break;
            case EVENT_BOUND_MOBILE:
                if(result.getRet() == 0){
                    try {
                        ToastUtils.showLongToast(this, "手机号绑定成功");
                        // 手机号绑定成功需要更新SharedPreferences
                        PreferenceUtils.setPhone(BaseAnchorImpl.sAppContext, phone);
                        // The static copy is updated along with the preference;
                        // AccountSecurityActivity rereads the preference in onResume.
                        BaseAnchorImpl.mPhone = phone;
                        finish();
                    } catch (Exception e) {
                    }
                }else{
                    ToastUtils.showToast(this, result.getMsg());
                }

                break;
            default:
                break;
        }
    }


    public void startCountDown(){
        // The button stays disabled for the whole countdown, so a second timer cannot be started
        // while one runs.
        getCodeView.setEnabled(false);
        // Counts down 60 seconds, updating the label about once per second.
        countDownTimer = new CountDownTimer(60000, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
                // The cast applies before the division. Subtracting 100 ms keeps an exact 60000
                // from showing 60: 60000 → 59s, and 1050 → 950 → "0s". Under 100 ms, truncation
                // toward zero still gives 0.
                int second = (int) (millisUntilFinished - 100) / 1000;
                StringBuffer text=new StringBuffer();
                text.append(second).append("s");
                getCodeView.setText(text);
            }

            @Override
            public void onFinish() {
                // The resend label replaces the seconds, and the button is enabled again.
                getCodeView.setText("重新获取");
                getCodeView.setEnabled(true);
            }
        }.start();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Null when no code was ever sent; cancelling stops ticks from touching this activity's
        // views after it is destroyed.
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
    }

    @Override
    public void onClick(View v) {
        int id=v.getId();

        if(id==ResourceUtils.getResourceId(this,"id","iv_back")){
            finish();
        }else if(id==ResourceUtils.getResourceId(this,"id","go_game")){
            // Closes every activity on ActivityStack2, then this one, whether or not it is on that
            // stack.
            ActivityStack2.getInstance().finishAll();
            finish();
        }else if(id==ResourceUtils.getResourceId(this,"id","xy_activity_bind_phone_getcode")){
            // Both request buttons check connectivity first and stop with a toast when offline.
            if(!NetworkUtils.isNetworkAvailable(this)){
                ToastUtils.showLongToast(this, "请先连接网络");
                return;
            }

            // Only emptiness after trimming is checked; the number's format is not checked here.
            if(TextUtils.isEmpty(phoneInput.getText().toString().trim())){
                ToastUtils.showLongToast(this, "请输入正确手机号");
                return;
            }
            sendCode(phoneInput.getText().toString().trim());

        }else if(id==ResourceUtils.getResourceId(this,"id","xy_activity_bind_phone_btn")){
            if(!NetworkUtils.isNetworkAvailable(this)){
                ToastUtils.showLongToast(this, "请先连接网络");
                return;
            }

            if(TextUtils.isEmpty(phoneInput.getText().toString().trim()) || TextUtils.isEmpty(codeInput.getText().toString().trim())){
                ToastUtils.showLongToast(this, "请输入手机号和验证码");
                return;
            }

            // The trimmed number becomes, through bindPhone, the value saved on success.
            bindPhone(phoneInput.getText().toString().trim(), codeInput.getText().toString().trim());
        }
    }
}
