/*
 * Account management screen: it shows account name, nickname, version and auto-login state, and
 * routes taps to detail pages, real-name verification and account switching. onCreateView binds
 * views by resource name and calls initViews, which fills local values and, with a network, sends
 * AccountApi requests with this fragment as the callback. onSuccess applies account info,
 * nickname-change and real-name status results. mPhone, filled in onResume and from account info,
 * gates the password and security pages; mCurrentNickName is the rollback value for nickname
 * edits.
 */
package com.ralvinex.fragment;

import app.sign.AccountApi;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.text.InputFilter;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.ralvinex.bean.ResultBean;
import com.ralvinex.dialog.ConfirmDialog;
import com.ralvinex.net.JsonHelper;
import com.ralvinex.net.NetWorkAction;
import com.ralvinex.ui.AccountDetailActivity;
import com.ralvinex.ui.RealNameActivity;
import com.ralvinex.ui.UserCenterActivity;
import com.ralvinex.utils.BaseAnchorImpl;
import com.ralvinex.utils.PreferenceUtils;
import com.ralvinex.utils.ToastUtils;
import com.ralvinex.utils.EmojiFilter;
import com.ralvinex.utils.NetworkUtils;
import com.ralvinex.utils.ResourceUtils;

import org.json.JSONObject;

/**
 * 账号管理
 * 更改昵称、变更密码、账号安全、充值记录
 */
public class AccountFragment extends BaseFragment implements View.OnClickListener {
    EditText mEditNickname;//修改昵称EditText
    TextView mTvAccount;//账号名
    ImageView mEditImg;//编辑昵称
    TextView mTvVersion;//版本号
    CheckBox mCbAutoLogin;//自动登录
    TextView mTvAutoLoginTip;//自动登录提示
    TextView mTvSecurityTip;//账号安全提示
    TextView mTvTip;//提示
    /**
     * Real-name marker, shown or hidden by the forum status result and hidden by
     * hideRealNameRedPoint.
     */
    View mViewRealNameRedPoint;
    /**
     * Host activity stored in onAttach and used as the Intent context for the detail and real-name
     * pages.
     */
    private Activity activity;

    private boolean mIsEditNickNameState = false;//当前Edittext是编辑状态
    /**
     * Last nickname shown from account info or accepted by a change; the field is restored to it
     * when an edit is rejected or fails.
     */
    private String mCurrentNickName = "";//当前Edittext的昵称
    /**
     * While this is empty, the password and security rows ignore taps.
     */
    private String mPhone = "";//当前手机号

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        this.activity = activity;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    /**
     * The null check covers calls made before onCreateView has bound the view.
     */
    public void hideRealNameRedPoint() {
        if (mViewRealNameRedPoint != null) {
            mViewRealNameRedPoint.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * 初始化详情信息
     */
    void initViews() {
        // The nickname field starts read-only; only the edit icon in onClick makes it focusable.
        mEditNickname.setFocusable(false);
        mEditNickname.setFocusableInTouchMode(false);
        //初始化账号名
        mTvAccount.setText(PreferenceUtils.getAccountName(getActivity()));
        //初始化自动登录
        mCbAutoLogin.setChecked(PreferenceUtils.getLoding(getActivity()));
        //初始化当前版本
        mTvVersion.setText(getResources().getString(ResourceUtils.getResourceId(getActivity(), "string", "version_code"))
                + "3.3.31");
        // Only appid "6" shows the tip text; every other value hides it.
        String appid = PreferenceUtils.getAppid(getActivity());
        if (appid.equals("6")) {
            mTvTip.setText(getActivity().getResources().getString(ResourceUtils.getResourceId(getActivity(), "string", "account_page_tip_qmqj")));
        } else if (appid.equals("7") || appid.equals("8")) {
            mTvTip.setVisibility(View.INVISIBLE);
        } else if (appid.equals("9")) {
            mTvTip.setVisibility(View.INVISIBLE);
        } else {
            mTvTip.setVisibility(View.INVISIBLE);
        }
        //自动登录按钮
        mCbAutoLogin.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            // This listener fires only on later toggles, because setChecked above runs before it
            // is attached. Each toggle stores the value and swaps the tip text.
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    mTvAutoLoginTip.setText(getActivity().getResources().getString(ResourceUtils.getResourceId(getActivity(), "string", "close_to_select_other_account")));
                    PreferenceUtils.setLoding(getActivity(), true);
                } else {
                    mTvAutoLoginTip.setText(getActivity().getResources().getString(ResourceUtils.getResourceId(getActivity(), "string", "open_to_login_recent_account")));
                    PreferenceUtils.setLoding(getActivity(), false);
                }
            }
        });
        // Without a network the method returns here, after the listener is attached. Neither
        // AccountApi request is sent, so nickname, phone and security tip keep their defaults
        // until the view is created again.
        if (!NetworkUtils.isNetworkAvailable(getActivity())) {
            ToastUtils.showLongToast(getActivity(), "请先连接网络");
            return;
        }
        //获取账号信息
        AccountApi.getInstance().fetchAccountInfo(this);
        //获取实名状态
        AccountApi.getInstance().getForumStatus(this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(ResourceUtils.getResourceId(getActivity(), "layout", "xy_fragment_account"), container, false);
        mEditImg = (ImageView) v.findViewById(ResourceUtils.getResourceId(getActivity(), "id", "fragment_account_edit_img"));
        mEditNickname = (EditText) v.findViewById(ResourceUtils.getResourceId(getActivity(), "id", "fragment_account_nickname_edit"));
        // EmojiFilter acts while the user types; the empty and space checks come later, in
        // onClick.
        mEditNickname.setFilters(new InputFilter[]{new EmojiFilter()});
        mTvAccount = (TextView) v.findViewById(ResourceUtils.getResourceId(getActivity(), "id", "fragment_account_account_tv"));
        mTvVersion = (TextView) v.findViewById(ResourceUtils.getResourceId(getActivity(), "id", "fragment_account_version_tv"));
        mCbAutoLogin = (CheckBox) v.findViewById(ResourceUtils.getResourceId(getActivity(), "id", "fragment_account_auto_login_cb"));
        mTvAutoLoginTip = (TextView) v.findViewById(ResourceUtils.getResourceId(getActivity(), "id", "fragment_account_autologin_tip_tv"));
        mTvSecurityTip = (TextView) v.findViewById(ResourceUtils.getResourceId(getActivity(), "id", "fragment_account_security_tip_tv"));
        mTvTip = (TextView) v.findViewById(ResourceUtils.getResourceId(getActivity(), "id", "fragment_account_tip_tv"));
        mViewRealNameRedPoint = v.findViewById(ResourceUtils.getResourceId(getActivity(), "id", "mViewRealNameRedPoint"));
        // The account info result later either hides this tip or gives it a background drawable.
        mTvSecurityTip.setText("");
        // All six clickable views share onClick, which tells them apart by resolved id.
        v.findViewById(ResourceUtils.getResourceId(getActivity(), "id", "fragment_account_edit_img")).setOnClickListener(this);
        v.findViewById(ResourceUtils.getResourceId(getActivity(), "id", "fragment_account_change_pwd_layout")).setOnClickListener(this);
        v.findViewById(ResourceUtils.getResourceId(getActivity(), "id", "fragment_account_account_security_layout")).setOnClickListener(this);
        v.findViewById(ResourceUtils.getResourceId(getActivity(), "id", "fragment_account_recharge_record_layout")).setOnClickListener(this);
        v.findViewById(ResourceUtils.getResourceId(getActivity(), "id", "fragment_account_recharge_login")).setOnClickListener(this);
        v.findViewById(ResourceUtils.getResourceId(getActivity(), "id", "fragment_account_real_name_layout")).setOnClickListener(this);
        initViews();
        // The tip matches the stored auto-login state here because setChecked in initViews ran
        // before the listener existed. Writing the same value back leaves the preference as it
        // was.
        if (PreferenceUtils.getLoding(getActivity())) {
            mTvAutoLoginTip.setText(getActivity().getResources().getString(ResourceUtils.getResourceId(getActivity(), "string", "close_to_select_other_account")));
            PreferenceUtils.setLoding(getActivity(), true);
        } else {
            mTvAutoLoginTip.setText(getActivity().getResources().getString(ResourceUtils.getResourceId(getActivity(), "string", "open_to_login_recent_account")));
            PreferenceUtils.setLoding(getActivity(), false);
        }
        return v;
    }

    @Override
    public void onResume() {
        super.onResume();
        try {
            // A non-empty stored phone replaces mPhone on each resume; a null or empty value or a
            // failed read keeps the current one.
            String phone = PreferenceUtils.getPhone(getActivity());
            if (phone != null && !phone.equals("")) {
                mPhone = phone;
            }
        } catch (Exception e) {
        }
    }

    @Override
    public void onClick(View v) {
        // Ids are resolved on every click and compared in turn; the first match handles the tap.
        if (v.getId() == ResourceUtils.getResourceId(getActivity(), "id", "fragment_account_edit_img")) {
            //用户昵称修改
            if (mIsEditNickNameState) {
                // Second tap on the edit icon: mIsEditNickNameState is true, so the typed text is
                // checked and sent.
                String nick = mEditNickname.getText().toString();
                // An empty name or any space fails the check, so "a b" brings back
                // mCurrentNickName with a toast. Otherwise changeNick is sent and the field keeps
                // the new text until the result confirms or reverts it.
                if (nick.equals("") || nick.contains(" ")) {
                    ToastUtils.showLongToast(getActivity(), "用户名不能为空或者包含空格");
                    mEditNickname.setText(mCurrentNickName);
                } else {
                    AccountApi.getInstance().changeNick(this, nick);
                }
                // The field goes back to read-only, with the normal background and icon, whether
                // or not the name was sent.
                mEditNickname.setFocusable(false);
                mEditNickname.clearFocus();
                mEditNickname.setBackgroundColor(getActivity().getResources().getColor(ResourceUtils.getResourceId(getActivity(), "color", "white")));
                mEditImg.setImageDrawable(getActivity().getResources().getDrawable(ResourceUtils.getResourceId(getActivity(), "drawable", "com_xy_xylogin_account_editname")));
                mIsEditNickNameState = false;
            } else {
                // First tap: the field becomes focusable, is cleared, gets the editing background
                // and opens the soft keyboard, so the new name is typed from scratch.
                mEditNickname.setFocusableInTouchMode(true);
                mEditNickname.setFocusable(true);
                mEditNickname.requestFocus();
                mEditNickname.setText("");
                mEditNickname.setBackgroundColor(getActivity().getResources().getColor(ResourceUtils.getResourceId(getActivity(), "color", "white2")));
                InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.showSoftInput(mEditNickname, 0);
                mEditImg.setImageDrawable(getActivity().getResources().getDrawable(ResourceUtils.getResourceId(getActivity(), "drawable", "com_xy_login_changename")));
                mIsEditNickNameState = true;
            }
        } else if (v.getId() == ResourceUtils.getResourceId(getActivity(), "id", "fragment_account_change_pwd_layout")) {
            // Opens only once a phone is known; openDetail passes the codes 3, 4 and 6 to
            // AccountDetailActivity unchanged as the "account fragment type" extra.
            if (!mPhone.equals("")) {
                openDetail(3);
            }
        } else if (v.getId() == ResourceUtils.getResourceId(getActivity(), "id", "fragment_account_account_security_layout")) {
            if (!mPhone.equals("")) {
                openDetail(4);
            }
        } else if (v.getId() == ResourceUtils.getResourceId(getActivity(), "id", "fragment_account_recharge_record_layout")) {
            openDetail(6);
        } else if (v.getId() == ResourceUtils.getResourceId(getActivity(), "id", "fragment_account_real_name_layout")) {
            // The real-name page opens without the phone check.
            startActivity(new Intent(activity, RealNameActivity.class));
        } else if (v.getId() == ResourceUtils.getResourceId(getActivity(), "id", "fragment_account_recharge_login")) {
            //更换账号
            try {
                // The handler passed to setYesButton only closes the dialog; the one passed to
                // setNoButton performs the switch.
                final ConfirmDialog mDialog = new ConfirmDialog(getActivity());
                mDialog.setTitle("提示");
                mDialog.setMessage("确认是否切换账号？");
                mDialog.setCancelable(true);
                mDialog.setYesButton("否", new ConfirmDialog.OnYesClickListener() {
                    @Override
                    public void onYesClick() {
                        mDialog.dismiss();
                    }
                });
                mDialog.setNoButton("是", new ConfirmDialog.OnNoClickListener() {
                    @Override
                    public void onNoClick() {
                        mDialog.dismiss();
                        // Posts what=1 with the stored uid to BaseAnchorImpl.mHandler. Any
                        // exception is swallowed, so the login flag reset and finish below still
                        // run.
                        try {
                            Message message = new Message();
                            message.what = 1;
                            message.obj = PreferenceUtils.getUid(getActivity());
                            BaseAnchorImpl.mHandler.sendMessage(message);
                        } catch (Exception e) {
                        }
                        BaseAnchorImpl.sIsLoginSuccess = false;
                        PreferenceUtils.setFloatWindowShowing(getActivity(), true);
                        getActivity().finish();
                    }
                });
                mDialog.show();
            } catch (Exception e) {
                // If building or showing the dialog fails, the error is only printed and the tap
                // has no effect.
                e.printStackTrace();
            }
        }
    }

    // Opens an AccountDetailActivity page; from the user center the page leaves the float ball
    // hidden when it closes.
    private void openDetail(int type) {
        Intent intent = new Intent(activity, AccountDetailActivity.class);
        intent.putExtra("account fragment type", type);
        intent.putExtra("phone", mPhone);
        if (activity instanceof UserCenterActivity) {
            intent.putExtra("hash_code", UserCenterActivity.class.hashCode());
        }
        startActivity(intent);
    }

    @Override
    public void onSuccess(NetWorkAction action, ResultBean result) {
        switch (action) {
            case EVENT_GET_ACCOUNT_INFO:
                // Only ret 0 is applied. Each value is read from the data's string form.
                if (result.getRet() == 0) {
                    String nick = JsonHelper.getJSONValueByKey(result.getData().toString(), "nick");
                    mPhone = JsonHelper.getJSONValueByKey(result.getData().toString(), "phone");
                    String bind = JsonHelper.getJSONValueByKey(result.getData().toString(), "bundle");
                    try {
                        JSONObject jsonObject = new JSONObject(result.getData().toString());
                        // With idcard present and non-null, 1 is stored when it is non-empty and 0
                        // when empty. An absent or null idcard leaves the stored flag untouched,
                        // and parse errors are ignored.
                        if (jsonObject.has("idcard") && !jsonObject.isNull("idcard")) {
                            if (!TextUtils.isEmpty(jsonObject.getString("idcard"))) {
                                PreferenceUtils.setIdCard(BaseAnchorImpl.sAppContext, 1);
                            } else {
                                PreferenceUtils.setIdCard(BaseAnchorImpl.sAppContext, 0);
                            }
                        }
                    } catch (Exception e) {
                    }
                    // An empty nick shows a placeholder without saving it, but mCurrentNickName
                    // copies the displayed text, so the placeholder becomes the rollback value.
                    if (mEditNickname != null) {
                        if (nick.equals("")) {
                            mEditNickname.setText("未设置昵称");
                        } else {
                            mEditNickname.setText(nick);
                            PreferenceUtils.setNick(getActivity(), nick);
                        }
                        mCurrentNickName = mEditNickname.getText().toString();
                    }
                    // Returns before touching resources when the view is missing or the fragment
                    // is detached, because getResources needs an attached fragment.
                    if (mTvSecurityTip == null || !isAdded()) {
                        return;
                    }
                    // A bundle value of "1" removes the security tip; any other value clears its
                    // text and sets the phone-setting background.
                    if (bind.equals("1")) {
                        mTvSecurityTip.setBackgroundDrawable(null);
                        mTvSecurityTip.setVisibility(View.GONE);
                    } else {
                        mTvSecurityTip.setText("");
                        mTvSecurityTip.setBackgroundDrawable(getResources().getDrawable(ResourceUtils.getResourceId(getActivity(), "drawable", "com_xy_phonesettext")));
                    }
                }
                break;
            case EVENT_CHANGE_NICK:
                // On success the typed text becomes mCurrentNickName and is saved. On failure the
                // field reverts to it and the server message is shown.
                if (result.getRet() == 0) {
                    mCurrentNickName = mEditNickname.getText().toString();
                    PreferenceUtils.setNick(getActivity(), mCurrentNickName);
                    ToastUtils.showLongToast(getActivity(), "昵称修改成功");
                } else {
                    mEditNickname.setText(mCurrentNickName);
                    ToastUtils.showToast(getActivity(), result.getMsg());
                }
                break;

            case EVENT_GET_FORUM_STATUS:
                // An auth value of 1 shows the real-name marker; any other value hides it.
                if (result != null && result.getRet() == 0) {
                    int authStatus = JsonHelper.getInt(result.getData().toString(), "auth");
                    if (authStatus == 1) {
                        mViewRealNameRedPoint.setVisibility(View.VISIBLE);
                    } else {
                        mViewRealNameRedPoint.setVisibility(View.INVISIBLE);
                    }
                }
                break;
        }
    }
}
