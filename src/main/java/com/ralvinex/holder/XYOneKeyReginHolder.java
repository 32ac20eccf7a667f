/*
 * Drives a quick-registration screen that inflates its layout, wires the finish,
 * agreement-checkbox, agreement and back-to-login controls, and on load asks AccountApi for a
 * random account name. The random reply is shown in text views along with a locally generated
 * numeric password, while the edit fields supply what is actually registered. The finish button
 * validates input and the agreement flag before calling registerByAccount with this holder.
 * onSuccess then saves the login and posts VIEW_REGIN_SUCCESS carrying the field contents.
 */
package com.ralvinex.holder;

import app.sign.AccountApi;

import android.content.Context;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.luy.event.Event;
import com.luy.event.EventBus;
import com.luy.event.EventEnum;
import com.ralvinex.bean.ResultBean;
import com.ralvinex.net.NetWorkAction;
import com.ralvinex.ui.ProtocolActivity;
import com.ralvinex.utils.NetworkUtils;
import com.ralvinex.utils.ResourceUtils;
import com.ralvinex.utils.StringUtils;
import com.ralvinex.utils.ToastUtils;

import java.security.SecureRandom;
import java.util.Random;

import org.json.JSONException;
import org.json.JSONObject;

public class XYOneKeyReginHolder extends XYLayoutHolder implements View.OnClickListener
{
	private EditText mEditAccount;
	private EditText mEditPwd;
	private Button mBtnFinishRegin;
	private ImageView mCheckXieyi;
	private TextView mTvXieyi;
	/**
	 * Agreement flag; it starts checked here, so registration is allowed until the user taps the
	 * checkbox to clear it.
	 */
	private boolean check = true;
	private TextView mTvBackLogin;
	private TextView mGameName;
	private TextView mGameAccount;
	private TextView mGamePwd;

	public XYOneKeyReginHolder(Context context)
	{
		super(context);
	}

	@Override
	public void fillViewHolder(ViewGroup parentView)
	{
		mParentView = parentView;
		mMyView = mInflater.inflate(ResourceUtils.getResourceId(getContext(), "layout", "xy_holder_one_key_regin"), null);
		// Full width and height; initUI must follow because it finds its controls inside mMyView.
		ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
		mParentView.addView(mMyView, layoutParams);
		initUI();
	}

	@Override
	protected void initUI()
	{
		mGameName = (TextView) mMyView.findViewById(ResourceUtils.getResourceId(getContext(), "id", "game_name_tv"));
		mGameAccount = (TextView) mMyView.findViewById(ResourceUtils.getResourceId(getContext(), "id", "game_account_tv"));
		mGamePwd = (TextView) mMyView.findViewById(ResourceUtils.getResourceId(getContext(), "id", "game_pwd_tv"));
		mEditAccount = (EditText) mMyView.findViewById(ResourceUtils.getResourceId(getContext(), "id", "onekeyregin_holder_account_et"));
		mEditPwd = (EditText) mMyView.findViewById(ResourceUtils.getResourceId(getContext(), "id", "onekeyregin_holder_pwd_et"));
		mBtnFinishRegin = (Button) mMyView.findViewById(ResourceUtils.getResourceId(getContext(), "id", "onekeyregin_holder_finish_regin_btn"));
		mCheckXieyi = (ImageView) mMyView.findViewById(ResourceUtils.getResourceId(getContext(), "id", "onekeyregin_holder_check_xieyi_iv"));
		mTvXieyi = (TextView) mMyView.findViewById(ResourceUtils.getResourceId(getContext(), "id", "onekeyregin_holder_xieyi_tv"));
		mTvBackLogin = (TextView) mMyView.findViewById(ResourceUtils.getResourceId(getContext(), "id", "onekeyregin_holder_return_login_tv"));
		mBtnFinishRegin.setOnClickListener(this);
		mCheckXieyi.setOnClickListener(this);
		mTvXieyi.setOnClickListener(this);
		mTvBackLogin.setOnClickListener(this);
		// When offline the method stops before the random-account request, so the account and
		// password text views keep their layout text.
		if(!NetworkUtils.isNetworkAvailable(getContext())){
			ToastUtils.showLongToast(getContext(), "请先连接网络");
			return;
		}
		//获取随机账号密码
		AccountApi.getInstance().getRandomLogin(this);
	}

	@Override
	public void onClick(View v)
	{
		if (v.getId() == ResourceUtils.getResourceId(getContext(), "id", "onekeyregin_holder_return_login_tv"))
		{
			EventBus.getDefault().post(Event.CreateEvent(EventEnum.VIEW_LOGIN));
		}
		else if (v.getId() == ResourceUtils.getResourceId(getContext(), "id", "onekeyregin_holder_finish_regin_btn"))
		{
			String account = mEditAccount.getText().toString().trim();
			// The password is not trimmed, so any space hits the check below. A password of a
			// single space gets the digits-or-letters message, not the empty one, while an account
			// of only spaces trims to empty.
			String pwd = mEditPwd.getText().toString();

			if (pwd.contains(" ") || pwd.contains("  "))
			{
				ToastUtils.showToast(getContext(), "密码不符合要求 请输入数字或字母");
				return;
			}
			if (account.equals("") || pwd.equals(""))
			{
				ToastUtils.showToast(getContext(), "账号或密码为空");
				return;
			}
			else
			{
				// An unchecked agreement only shows a toast; the network is checked last, just
				// before the request, so validation messages appear even offline.
				if (!check)
				{
					ToastUtils.showToast(getContext(), "注册协议未选中");
				}
				else
				{
					if(!NetworkUtils.isNetworkAvailable(getContext())){
						ToastUtils.showLongToast(getContext(), "请先连接网络");
						return;
					}
					// With this holder as callback, the reply is handled in onSuccess under
					// EVENT_PWD_REG.
					AccountApi.getInstance().registerByAccount(this, account, pwd);
				}
			}
		}
		else if (v.getId() == ResourceUtils.getResourceId(getContext(), "id", "onekeyregin_holder_xieyi_tv"))
		{
			if(!NetworkUtils.isNetworkAvailable(getContext())){
				ToastUtils.showLongToast(getContext(), "请先连接网络");
				return;
			}
			ProtocolActivity.start(getContext(), AccountApi.getInstance().getProtocolUrl());
		}
		else if (v.getId() == ResourceUtils.getResourceId(getContext(), "id", "onekeyregin_holder_check_xieyi_iv"))
		{
			if (check)
			{
				check = false;
				mCheckXieyi.setImageResource(ResourceUtils.getResourceId(getContext(), "drawable", "protocol_unchecked"));

			}
			else
			{
				check = true;
				mCheckXieyi.setImageResource(ResourceUtils.getResourceId(getContext(), "drawable", "protocol_checked"));

			}
		}
	}

	@Override
	public void updataViewHolder(Message msg)
	{

	}
	
	@Override
	public void onSuccess(NetWorkAction action, ResultBean netBean)
	{
		switch (action)
		{
			case EVENT_GET_RANDOM_LOGIN:
				if (netBean.getRet() == 0)
				{
					String username = "";
					try
					{
						// On a parse failure username stays empty and the account text view is
						// cleared, yet a password is still generated and shown.
						JSONObject json = new JSONObject(netBean.getData().toString());
						username = json.getString("username");
					}
					catch (JSONException e)
					{
						e.printStackTrace();
					}
					mGameAccount.setText(username);
					// The generated password is only displayed; it is not written into mEditPwd or
					// sent.
					String pwd = getRandomPwd();
					mGamePwd.setText(pwd);
				} else {
					ToastUtils.showToast(getContext(), netBean.getMsg());
				}
				break;
			case EVENT_PWD_REG:
				// The click path rejects any space, so trimming leaves the submitted password
				// unchanged unless the field was edited while waiting for the reply.
				String pwd = mEditPwd.getText().toString().trim();
				if (netBean.getRet() == 0 && !StringUtils.isEmpty(pwd)) 
				{
					// The name argument is empty here; the account and password travel on through
					// the event params as the fields' Editable text.
					AccountApi.getInstance().saveLoginInfoWithName(netBean, pwd, "");
					ToastUtils.showToast(getContext(), "注册成功");
					Event event = Event.CreateEvent(EventEnum.VIEW_REGIN_SUCCESS);
					event.params.put("account", mEditAccount.getText());
					event.params.put("pwd", mEditPwd.getText());
					EventBus.getDefault().post(event);
				} else {
					ToastUtils.showToast(getContext(), netBean.getMsg());
				}
				break;
			default:
				break;
		}
		
	}
	
	private String getRandomPwd() {
		// nextInt(1000000) yields 0 to 999999 and concatenation adds no padding, so 4821 becomes
		// "4821" and the result has one to six digits.
		Random random = new SecureRandom();
		return random.nextInt(1000000)+"";
	}

}
