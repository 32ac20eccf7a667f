/*
 * Lets the signed-in user change their password. The header shows the stored user name, the submit
 * button checks the three fields locally, and AccountApi.changePassword is sent only when every
 * check passes. The result arrives in onSuccess. On success, the new token from the response data
 * is stored, the new password is saved under both the username and the phone number through
 * saveCurrentAccount, and the activity is closed.
 */
package com.ralvinex.fragment;

import app.sign.AccountApi;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ralvinex.bean.ResultBean;
import com.ralvinex.net.JsonHelper;
import com.ralvinex.net.NetWorkAction;
import com.ralvinex.utils.PreferenceUtils;
import com.ralvinex.utils.ResourceUtils;
import com.ralvinex.utils.ToastUtils;

/**
 * 修改密码
 */
public class ChangePwdFragment extends BaseFragment implements View.OnClickListener, View.OnFocusChangeListener {

    LinearLayout mChangePwdLayout;

    TextView mTvAccountTip;

    EditText mEdCurrentPwd;
    EditText mEdNewPwd;
    EditText mEdConfirmNewPwd;

    @Override
    public void onClick(View view) {
        if (view.getId() == ResourceUtils.getResourceId(getActivity(), "id", "fragment_changepwd_submit_btn")) {//点击修改密码按钮
            String currentPwd = mEdCurrentPwd.getText().toString();
            String newPwd = mEdNewPwd.getText().toString();
            String confirmNewPwd = mEdConfirmNewPwd.getText().toString();

            // The checks run in order and stop at the first failure, so only one toast appears:
            // missing current password, then missing new or confirm password, then new equal to
            // old, then new and confirm differing. Values are not trimmed, so spaces count as
            // characters.
            if(currentPwd.isEmpty()) {
                ToastUtils.showLongToast(getActivity(), "请输入当前密码");
                return;
            }
            if(newPwd.isEmpty() || confirmNewPwd.isEmpty()) {
                ToastUtils.showLongToast(getActivity(), "请输入新密码");
                return;
            }
            if(currentPwd.equals(newPwd)){
                ToastUtils.showLongToast(getActivity(), "新密码与旧密码一样");
                return;
            }
            if (!newPwd.equals(confirmNewPwd) || newPwd == null) {
                ToastUtils.showLongToast(getActivity(), "新密码不同或者为空");
                return;
            }

            // The confirm value is sent along with the new password, even though the two were just
            // checked to be equal.
            AccountApi.getInstance().changePassword(this, currentPwd, newPwd, confirmNewPwd);

        } else if (view.getId() == ResourceUtils.getResourceId(getActivity(), "id", "mImageTitleBack")) {
            // This assumes a back stack entry exists and never finishes the activity from the back
            // button.
            getFragmentManager().popBackStack();
        }

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(ResourceUtils.getResourceId(getActivity(), "layout", "xy_fragment_change_pwd"), container, false);

        mChangePwdLayout = v.findViewById(ResourceUtils.getResourceId(getActivity(), "id", "change_pwd_ll"));

        mTvAccountTip = (TextView) v.findViewById(ResourceUtils.getResourceId(getActivity(), "id", "fragment_changepwd_account_tip_tv"));

        mEdCurrentPwd = (EditText) v.findViewById(ResourceUtils.getResourceId(getActivity(), "id", "fragment_changepwd_current_pwd_ed"));
        mEdCurrentPwd.setOnFocusChangeListener(this);

        mEdNewPwd = (EditText) v.findViewById(ResourceUtils.getResourceId(getActivity(), "id", "fragment_changepwd_new_pwd_ed"));
        mEdNewPwd.setOnFocusChangeListener(this);

        mEdConfirmNewPwd = (EditText) v.findViewById(ResourceUtils.getResourceId(getActivity(), "id", "fragment_changepwd_confirm_new_pwd_ed"));
        mEdConfirmNewPwd.setOnFocusChangeListener(this);

        v.findViewById(ResourceUtils.getResourceId(getActivity(), "id", "mImageTitleBack")).setOnClickListener(this);
        v.findViewById(ResourceUtils.getResourceId(getActivity(), "id", "fragment_changepwd_submit_btn")).setOnClickListener(this);
        initViews();
        return v;
    }

    void initViews() {
        StringBuffer sb = new StringBuffer();
        // The label is the localized your_account_is string followed directly by the stored user
        // name, with no separator.
        sb.append(getActivity().getResources().getString(ResourceUtils.getResourceId(getActivity(), "string", "your_account_is"))).append(PreferenceUtils.getUserName(getActivity()));
        mTvAccountTip.setText(sb.toString());
    }

    @Override
    public void onFocusChange(View view, boolean hasFocus) {
        if (hasFocus) {
            mChangePwdLayout.setBackgroundResource(ResourceUtils.getResourceId(getActivity(), "color", "background"));
        }
    }

    @Override
    public void onSuccess(NetWorkAction action, ResultBean resultBean) {
        switch (action) {
            case EVENT_CHANGE_PWD:
                if (resultBean.getRet() == 0) {
                    // All three values are read from the same response data JSON, so getData()
                    // must be non-null whenever ret is 0.
                    String token = JsonHelper.getJSONValueByKey(resultBean.getData().toString(), "token");
                    String username = JsonHelper.getJSONValueByKey(resultBean.getData().toString(), "username");
                    String phone = JsonHelper.getJSONValueByKey(resultBean.getData().toString(), "phone");
                    PreferenceUtils.setToken(getActivity(), token);
                    //保存到本地存储
                    String newPwd = mEdConfirmNewPwd.getText().toString();
                    String oldName = PreferenceUtils.getUserName(getActivity());
                    // Both entries are saved on either branch, and only the order differs. When
                    // the stored name equals the returned username, the phone entry is saved
                    // first; otherwise the username entry is saved first.
                    if(TextUtils.equals(oldName, username)){
                        AccountApi.getInstance().saveCurrentAccount(newPwd, phone);
                        AccountApi.getInstance().saveCurrentAccount(newPwd, username);
                    }else{
                        AccountApi.getInstance().saveCurrentAccount(newPwd, username);
                        AccountApi.getInstance().saveCurrentAccount(newPwd, phone);
                    }
                    ToastUtils.showLongToast(getActivity(), "修改密码成功");
                    // Closes the whole activity, not just this fragment.
                    getActivity().finish();
                } else {
                    ToastUtils.showToast(getActivity(), resultBean.getMsg());
                }
                break;
        }
    }


}
