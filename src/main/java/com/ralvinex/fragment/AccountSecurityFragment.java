/*
 * Shows the account's security details: the stored account name and, when given in the arguments,
 * the phone number, each after a localized label. onCreateView binds the two text views, wires the
 * title back button and fills the views through initViews. Tapping back pops the fragment back
 * stack. onSuccess and onEvent have empty bodies, so no network result or event changes the
 * screen.
 */
package com.ralvinex.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.luy.event.Event;
import com.ralvinex.bean.ResultBean;
import com.ralvinex.net.NetWorkAction;
import com.ralvinex.utils.PreferenceUtils;
import com.ralvinex.utils.ResourceUtils;

/**
 * 账号安全信息
 */
public class AccountSecurityFragment extends BaseFragment implements View.OnClickListener {
    TextView mTvAccount;
    TextView mTvPhone;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(ResourceUtils.getResourceId(getActivity(), "layout", "xy_fragment_account_security"), container, false);
        mTvAccount = (TextView) v.findViewById(ResourceUtils.getResourceId(getActivity(), "id", "fragment_accountsecurity_account_tv"));
        mTvPhone = (TextView) v.findViewById(ResourceUtils.getResourceId(getActivity(), "id", "fragment_accountsecurity_phone_tv"));
        v.findViewById(ResourceUtils.getResourceId(getActivity(), "id", "mImageTitleBack")).setOnClickListener(this);
        initViews();
        return v;
    }

    /**
     * getArguments is read without a null check, so the fragment needs arguments. A missing phone
     * leaves the phone view with its layout text, while the account line is always filled from
     * PreferenceUtils.
     */
    void initViews() {
        //初始化手机号
        if (getArguments().getString("phone") != null) {
            mTvPhone.setText(new StringBuffer()
                    .append(getActivity().getResources().getString(ResourceUtils.getResourceId(getActivity(), "string", "phone_number")))
                    .append(getArguments().getString("phone")));
        }
        //初始化账号
        mTvAccount
                .setText(new StringBuffer()
                        .append(getActivity().getResources().getString(ResourceUtils.getResourceId(getActivity(), "string", "account")))
                        .append(PreferenceUtils.getAccountName(getActivity())));
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == ResourceUtils.getResourceId(getActivity(), "id", "mImageTitleBack")) {
            getFragmentManager().popBackStack();
        }
    }

    @Override
    public void onSuccess(NetWorkAction action, ResultBean result) {
    }

    @Override
    public void onEvent(Event event) {

    }

}
