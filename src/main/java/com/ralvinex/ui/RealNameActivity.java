/*
 * Collects a real name and ID card number and sends them through AccountApi, with this activity as
 * the callback. On success it records the verified state and the adult status and age returned by
 * the server, then closes. When the stored ID-card flag already equals 1, the form is hidden and a
 * verified message is shown instead. The back and go-to-game buttons leave the screen, the latter
 * by finishing every activity tracked in ActivityStack2.
 */
package com.ralvinex.ui;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.sign.AccountApi;

import com.ralvinex.bean.ResultBean;
import com.ralvinex.net.AsyncHttpCallBack;
import com.ralvinex.net.NetWorkAction;
import com.ralvinex.utils.ActionHelper;
import com.ralvinex.utils.ActivityStack2;
import com.ralvinex.utils.BaseAnchorImpl;
import com.ralvinex.utils.NetworkUtils;
import com.ralvinex.utils.PreferenceUtils;
import com.ralvinex.utils.ResourceUtils;
import com.ralvinex.utils.ToastUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class RealNameActivity extends BaseFragmentActivity implements View.OnClickListener, AsyncHttpCallBack<ResultBean>

 {
    private EditText etName;
    private EditText etIdCard;
    private TextView tvConfirm;
    private TextView tvHasRealName;
    private LinearLayout llRealName;
    private TextView tvSdkVersion;

    /**
     * Views are looked up by resource name, so each name must exist in the layout set in onCreate.
     */
    private void initViews() {
        etName = (EditText) this.findViewById(ResourceUtils.getResourceId(this,"id","input_real_name_et"));
        etIdCard = (EditText) this.findViewById(ResourceUtils.getResourceId(this,"id","input_idcard_et"));
        tvConfirm = (TextView) this.findViewById(ResourceUtils.getResourceId(this,"id","real_name_confirm_tv"));
        tvHasRealName = (TextView) this.findViewById(ResourceUtils.getResourceId(this,"id","has_real_name_tv"));
        llRealName = (LinearLayout) this.findViewById(ResourceUtils.getResourceId(this,"id","real_name_ll"));
        tvSdkVersion = (TextView) this.findViewById(ResourceUtils.getResourceId(this,"id","sdk_version_tv"));

        this.findViewById(ResourceUtils.getResourceId(this,"id","iv_back")).setOnClickListener(this);
        this.findViewById(ResourceUtils.getResourceId(this,"id","go_game")).setOnClickListener(this);
        tvConfirm.setOnClickListener(this);
        if (PreferenceUtils.getIdCard(this) == 1) {   //1为已实名认证，其它都是未实名认证
            llRealName.setVisibility(View.GONE);
            tvHasRealName.setVisibility(View.VISIBLE);
        } else {
            llRealName.setVisibility(View.VISIBLE);
            tvHasRealName.setVisibility(View.GONE);
        }
        tvSdkVersion.setText("SDK版本号:3.3.31");
    }

    /**
     * Only EVENT_BIND_IDCARD is handled, and ret 0 means success. The verified flag is stored and
     * adult info is requested before the data is parsed. So a JSONException from a missing
     * is_adult or age key still leaves the user marked verified, shows the success toast and
     * closes the screen.
     */
    @Override
    public void onSuccess(NetWorkAction action, ResultBean result) {
        switch(action) {
            case EVENT_BIND_IDCARD:
                if(result.getRet() == 0) {

                    PreferenceUtils.setIdCard(this, 1);
                    AccountApi.getInstance().fetchAdultInfo();

                    try {
                        JSONObject json = new JSONObject(result.getData().toString());
                        String isAdult = json.get("is_adult").toString();
                        String age = json.get("age").toString();
                        // Age and adult state are written through BaseAnchorImpl's application
                        // context. is_adult is stored through two setters before
                        // onAdultInfoChanged notifies listeners.
                        PreferenceUtils.setUserAge(BaseAnchorImpl.sAppContext,age);
                        PreferenceUtils.setBeatAdult(BaseAnchorImpl.sAppContext,isAdult);
                        PreferenceUtils.setAdult(BaseAnchorImpl.sAppContext,isAdult);
                        ActionHelper.onAdultInfoChanged();

                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    ToastUtils.showLongToast(this, "实名认证成功");

                    finish();
                } else {
                    ToastUtils.showLongToast(this, "" + result.getMsg());
                }

                break;
            default:
                break;

        }
    }

    /**
     * Name and ID are not trimmed, so a value made only of spaces passes the empty check and is
     * sent.
     */
    @Override
    public void onClick(View view) {
        if (view.getId() == ResourceUtils.getResourceId(this,"id","real_name_confirm_tv")) {
            if (!NetworkUtils.isNetworkAvailable(this)) {
                ToastUtils.showLongToast(this, "请先连接网络");
                return;
            }
            String name = etName.getText().toString();
            String idcard = etIdCard.getText().toString();
            if (!TextUtils.isEmpty(name) && !TextUtils.isEmpty(idcard)) {
                AccountApi.getInstance().bindIdCard(this, name, idcard);
            } else {
                ToastUtils.showLongToast(this, "请输入姓名和身份证号");
            }
        } else if (view.getId() == ResourceUtils.getResourceId(this,"id","iv_back")) {
            onBackPressed();
        } else if (view.getId() == ResourceUtils.getResourceId(this,"id","go_game")) {
            // Closes every activity tracked by ActivityStack2, then this one.
            ActivityStack2.getInstance().finishAll();
            finish();
        }
    }

    /**
     * setContentView must come before initViews, which looks up views by name and reads the stored
     * verification flag.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(ResourceUtils.getResourceId(this,"layout","xy_activity_real_name"));
        this.getWindow().setLayout(LayoutParams.MATCH_PARENT,LayoutParams.MATCH_PARENT);
        initViews();

    }
}
