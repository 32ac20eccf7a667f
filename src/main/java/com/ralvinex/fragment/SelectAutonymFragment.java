/*
 * Shows a small menu with close, bind-phone and real-name options. Each click acts only when the
 * host activity is a SelectAutonymDialog and forwards to that activity's methods. With any other
 * host the clicks do nothing, and onSuccess ignores network results.
 */
package com.ralvinex.fragment;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.ralvinex.bean.ResultBean;
import com.ralvinex.dialog.SelectAutonymDialog;
import com.ralvinex.net.NetWorkAction;
import com.ralvinex.utils.ResourceUtils;

public class SelectAutonymFragment extends BaseFragment implements
        View.OnClickListener {

    /**
     * Set in onAttach and checked on every click to decide whether the host can be driven.
     */
    private Activity activity;

    @Override
    public View onCreateView(LayoutInflater inflater,
                             ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(ResourceUtils.getResourceId(getActivity(), "layout",
                "xy_fragment_select_autonym"), container, false);
        view.findViewById(ResourceUtils.getResourceId(getActivity(), "id",
                "mImageClosed")).setOnClickListener(this);
        view.findViewById(ResourceUtils.getResourceId(getActivity(), "id",
                "mTextBindPhone")).setOnClickListener(this);
        view.findViewById(ResourceUtils.getResourceId(getActivity(), "id",
                "mTextRealName")).setOnClickListener(this);
        return view;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        this.activity = activity;
    }

    @Override
    public void onSuccess(NetWorkAction action, ResultBean result) {

    }

    @Override
    public void onClick(View v) {
        if (v.getId() == ResourceUtils.getResourceId(getActivity(),
                "id", "mImageClosed")) {
            // Closing finishes the host only for SelectAutonymDialog; otherwise nothing happens.
            if(activity instanceof SelectAutonymDialog){
                activity.finish();
            }

        }else if (v.getId() == ResourceUtils.getResourceId(getActivity(),
                "id", "mTextBindPhone")) {
            // Forwards to the host with the argument "1".
            if(activity instanceof SelectAutonymDialog){
                ((SelectAutonymDialog)activity).showBindPhoneWithPwd("1");
            }

        }else if (v.getId() == ResourceUtils.getResourceId(getActivity(),
                "id", "mTextRealName")) {
            // Asks the host to show the real-name screen, which RealNameFragment provides when the
            // host is SelectAutonymDialog.
            if(activity instanceof SelectAutonymDialog){
                ((SelectAutonymDialog)activity).showRealNameWithBackStack();
            }

        }
    }
}
