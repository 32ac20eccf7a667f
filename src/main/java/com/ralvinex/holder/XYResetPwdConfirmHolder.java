/*
 * Shows a confirmation screen after a password reset. Its one button, reg_next_tv, requests
 * resource info through AccountApi; the screen handles no messages and ignores network results.
 */
package com.ralvinex.holder;

import app.sign.AccountApi;

import android.content.Context;
import android.os.Message;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;

import com.ralvinex.bean.ResultBean;
import com.ralvinex.net.NetWorkAction;
import com.ralvinex.utils.ResourceUtils;

public class XYResetPwdConfirmHolder extends XYLayoutHolder implements OnClickListener{

	public XYResetPwdConfirmHolder(Context context) {
		super(context);
	}

	@Override
	public void fillViewHolder(ViewGroup parentView) {
		this.mParentView = parentView;
		// The layout is inflated with no root, and its MATCH_PARENT size comes from the params
		// given to addView.
		mMyView = mInflater.inflate(ResourceUtils.getResourceId(this.getContext(), "layout", "xy_holder_reset_confirm"), null);
		LayoutParams layoutParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		this.mParentView.addView(mMyView, layoutParams);
		initUI();
	}

	@Override
	protected void initUI() {
		mMyView.findViewById(ResourceUtils.getResourceId(this.getContext(), "id", "reg_next_tv")).setOnClickListener(this);
	}

	@Override
	public void updataViewHolder(Message message) {
	}

	@Override
	public void onClick(View v) {
		// The id is resolved by resource name at click time, as in the other holders.
		if(v.getId()==ResourceUtils.getResourceId(this.getContext(), "id", "reg_next_tv")){
			AccountApi.getInstance().requestResourceInfo(this.getContext());
		}
	}

	@Override
	public void onSuccess(NetWorkAction netWorkAction, ResultBean resultBean) {
		
	}
}
