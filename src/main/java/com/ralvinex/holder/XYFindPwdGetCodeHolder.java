/*
 * Runs the first step of password recovery, where the user enters a phone number, requests a
 * verification code and submits it for checking. fillViewHolder inflates the layout into the
 * parent and calls initUI to wire the click targets. Each request goes through AccountApi with
 * this holder as the callback, and replies return to onSuccess keyed by the action. A successful
 * code request starts a 60-second countdown on the get-code view, and a successful check posts
 * VIEW_FIND_PWD_RESET with the phone and code. The back target picks its login event from mFrom,
 * and removeViewHolder cancels any running countdown.
 */
package com.ralvinex.holder;

import app.sign.AccountApi;

import android.content.Context;
import android.content.Intent;
import android.os.CountDownTimer;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.luy.event.Event;
import com.luy.event.EventBus;
import com.luy.event.EventEnum;
import com.ralvinex.bean.ResultBean;
import com.ralvinex.net.NetWorkAction;
import com.ralvinex.ui.HelpActivity;
import com.ralvinex.utils.ResourceUtils;
import com.ralvinex.utils.NetworkUtils;
import com.ralvinex.utils.StringUtils;
import com.ralvinex.utils.ToastUtils;

/**
 * find password get code dialog view layer
 */
public class XYFindPwdGetCodeHolder extends XYLayoutHolder implements
		View.OnClickListener {

	private EditText mPhoneEt;
	private EditText mCodeEt;
	private Button mBtnVerifyId;
	private TextView mTvGetCode;
	private TextView mTvBackLogin;
	private TextView mTvOtherWay;
	private EditText mEditPhone;
	/**
	 * Captured when "next" is clicked and read again in onSuccess, so the reset event carries the
	 * exact values sent to checkPwdCode even if the fields change while the request is pending.
	 */
	private String mPhone;
	private String mCode;
	/**
	 * Null until setFrom is called; only the value "1" sends back to VIEW_LOGIN.
	 */
	private String mFrom;
	/**
	 * Kept in a field so removeViewHolder can cancel the countdown; only the most recent timer is
	 * referenced.
	 */
	private CountDownTimer mTimer;

	public XYFindPwdGetCodeHolder(Context context) {
		super(context);
	}

	/**
	 * Inflates with a null root, so the layout params come from the explicit fill-parent params
	 * below; initUI must run after inflation because it searches mMyView.
	 */
	@Override
	public void fillViewHolder(ViewGroup parentView) {
		mParentView = parentView;
		mMyView = mInflater.inflate(ResourceUtils.getResourceId(getContext(),
				"layout", "xy_holder_find_pwd_get_code"), null);
		android.view.ViewGroup.LayoutParams layoutParams = new android.view.ViewGroup.LayoutParams(
				ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT);
		mParentView.addView(mMyView, layoutParams);
		initUI();

	}

	@Override
	protected void initUI() {
		mPhoneEt = (EditText) mMyView.findViewById(ResourceUtils.getResourceId(
				getContext(), "id", "xy_reg_account_et"));
		mCodeEt = (EditText) mMyView.findViewById(ResourceUtils.getResourceId(getContext(),
				"id", "xy_reg_mobile_et"));
		mTvGetCode = (TextView) mMyView.findViewById(ResourceUtils.getResourceId(
				getContext(), "id", "reg_mobile_code_tv"));
		mTvGetCode.setOnClickListener(this);
		mMyView.findViewById(ResourceUtils.getResourceId(getContext(), "id", "reg_next_tv"))
				.setOnClickListener(this);
		mMyView.findViewById(ResourceUtils.getResourceId(getContext(), "id", "iv_back"))
				.setOnClickListener(this);
	}

	/**
	 * View ids are resolved by resource name on every click, and each branch compares the clicked
	 * view against one of them.
	 */
	@Override
	public void onClick(View v) {
		if (v.getId() == ResourceUtils.getResourceId(getContext(), "id",
				"reg_mobile_code_tv")) {// find pwd get phone code
			if (!NetworkUtils.isNetworkAvailable(getContext())) {
				ToastUtils.showLongToast(getContext(), "请先连接网络");
				return;
			}
			// Trimmed before validation, so leading or trailing spaces do not make a number fail.
			String phone = mPhoneEt.getText().toString().trim();
			if (!StringUtils.isPhoneNumberValid(phone)) {
				ToastUtils.showToast(getContext(), "手机号码为空或者格式不正确");
				return;
			}
			if (!NetworkUtils.isNetworkAvailable(getContext())) {
				ToastUtils.showLongToast(getContext(), "请先连接网络");
				return;
			}
			// The reply arrives in onSuccess as EVENT_FIND_PWD_GET_CODE.
			AccountApi.getInstance().findPwdGetCode(this, phone);
		} else if (v.getId() == ResourceUtils.getResourceId(getContext(), "id",
				"findpwd_holder_return_login_tv")) {// find pwd return login
			// dialog
			EventBus.getDefault()
					.post(Event.CreateEvent(EventEnum.VIEW_LOGIN));
		} else if (v.getId() == ResourceUtils.getResourceId(getContext(), "id",
				"findpwd_holder_other_way_find_tip_tv")) {// find pwd other way
			// operation
			// view
			Intent intent = new Intent(getContext(), HelpActivity.class);
			getContext().startActivity(intent);
		} else if (v.getId() == ResourceUtils.getResourceId(getContext(), "id",
				"reg_next_tv")) {
			if (!NetworkUtils.isNetworkAvailable(getContext())) {
				ToastUtils.showLongToast(getContext(), "请先连接网络");
				return;
			}
			// Stored in fields rather than locals because onSuccess needs them to build the reset
			// event.
			mPhone = mPhoneEt.getText().toString().trim();
			mCode = mCodeEt.getText().toString().trim();
			if (!StringUtils.isPhoneNumberValid(mPhone)) {
				ToastUtils.showToast(getContext(), "手机号码为空或者格式不正确");
				return;
			}
			// Only emptiness is checked here; the server decides whether the code is correct.
			if (TextUtils.isEmpty(mCode)) {
				ToastUtils.showToast(getContext(), "请输入验证码");
				return;
			}
			AccountApi.getInstance().checkPwdCode(this, mPhone, mCode);
		} else if (v.getId() == ResourceUtils.getResourceId(getContext(), "id",
				"iv_back")) {
			// mFrom is "1" only when set by setFrom; when it is null or anything else, back goes
			// to the account login screen.
			if (TextUtils.equals(mFrom, "1")) {
				EventBus.getDefault().post(Event.CreateEvent(EventEnum.VIEW_LOGIN));
			} else {
				EventBus.getDefault().post(Event.CreateEvent(EventEnum.EVENT_MG_LOGIN));
			}
		}


	}

	@Override
	public void updataViewHolder(Message msg) {

	}



	@Override
	public void onSuccess(NetWorkAction action, ResultBean resultBean) {
		switch (action) {
			case EVENT_FIND_PWD_GET_CODE:
				// The server message is shown whether or not the request succeeded, but the
				// countdown starts only when ret is 0.
				ToastUtils.showToast(getContext(), resultBean.getMsg());
				if (resultBean.getRet() == 0) {
					showTimer();
				}
				break;
			case EVENT_CHECK_PWD_CODE:
				if (resultBean.getRet() == 0) {
					Event event = Event
							.CreateEvent(EventEnum.VIEW_FIND_PWD_RESET);
					// The verification code is put under the key "account", and the reset step
					// reads it back from that key.
					event.params.put("phone", mPhone);
					event.params.put("account", mCode);
					EventBus.getDefault().post(event);
				} else {
					ToastUtils.showToast(getContext(), resultBean.getMsg());
				}
				break;
			default:
				break;
		}
	}

	public void setFrom(String from) {
		mFrom = from;
	}

	/**
	 * Disabling the view blocks repeat code requests until onFinish turns it back on; each call
	 * replaces mTimer with a new 60-second timer that ticks every second.
	 */
	public void showTimer() {
		mTvGetCode.setEnabled(false);

		mTimer = new CountDownTimer(60 * 1000, 1000) {
			@Override
			public void onTick(long millisUntilFinished) {
				// Subtracting 100 ms before integer division makes the label step down cleanly,
				// e.g. a first tick at 60,000 ms gives 59,900 / 1000 = 59 and shows "59s".
				int mseconds = (int) (millisUntilFinished - 100);
				int seconds = mseconds / 1000;
				StringBuffer buf = new StringBuffer();
				buf.append(seconds).append("s");
				mTvGetCode.setText(buf);
			}

			@Override
			public void onFinish() {
				mTvGetCode.setText("重新获取");
				mTvGetCode.setEnabled(true);
			}
		};
		mTimer.start();
	}

	/**
	 * Canceling after the parent's cleanup stops further onTick calls from writing to the removed
	 * view.
	 */
	@Override
	public void removeViewHolder() {
		super.removeViewHolder();
		if (mTimer != null) {
			mTimer.cancel();
		}
	}
}
