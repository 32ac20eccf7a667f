/*
 * Drives an account-registration screen. It inflates its layout into a parent and wires the back,
 * register, agreement-checkbox, agreement, privacy and password-eye controls. On load it asks
 * AccountApi for a random account name. onClick dispatches by comparing the view id with ids
 * looked up by name; the register path validates the trimmed fields and the agreement flag, then
 * calls registerByAccount with this holder. onSuccess handles the replies: a random-login result
 * fills the account field, and a registration result reports the uid, then saves the login using
 * the account and pwd stored at click time.
 */
package com.ralvinex.holder;

import app.sign.AccountApi;

import android.content.Context;
import android.os.Message;
import android.text.InputType;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;

import com.luy.event.Event;
import com.luy.event.EventBus;
import com.luy.event.EventEnum;
import com.ralvinex.bean.ResultBean;
import com.ralvinex.net.NetWorkAction;
import com.ralvinex.ui.ProtocolActivity;
import com.ralvinex.utils.BaseAnchorImpl;
import com.ralvinex.utils.NetworkUtils;
import com.ralvinex.utils.PreferenceUtils;
import com.ralvinex.utils.ResourceUtils;
import com.ralvinex.utils.StringUtils;
import com.ralvinex.utils.ToastUtils;
import com.xy.xypay.utils.SdkTtClient;

import org.json.JSONException;
import org.json.JSONObject;

public class XYMgReginHolder extends XYLayoutHolder implements View.OnClickListener
{

	private EditText mAccount;
	private EditText mPwd;
	private ImageView mCheckXieyi;
	private ImageView mImageEye;
	/**
	 * Agreement flag; it starts unchecked, so the user must tap the checkbox once before register
	 * is accepted, and each tap flips it together with the checkbox image.
	 */
	private boolean check = false;
	/**
	 * The first tap on the eye switches to plain text, and each later tap flips back.
	 */
	private boolean isVisible=false; //密码可视  
	/**
	 * Account and password captured, trimmed, when register is clicked; onSuccess reads them back
	 * when the registration reply arrives, so they hold the last submitted values.
	 */
	private String account;
	private String pwd;

	public XYMgReginHolder(Context context)
	{
		super(context);
	}

	@Override
	public void fillViewHolder(ViewGroup parentView)
	{
		mParentView = parentView;
		// Inflated with no parent and then added with explicit params (wrap width, full height);
		// initUI must run after this because it finds every control inside mMyView.
		mMyView = mInflater.inflate(ResourceUtils.getResourceId(getContext(), "layout", "xy_mg_account_register"), null);
		ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT);
		mParentView.addView(mMyView, layoutParams);
		initUI();
	}

	@Override
	protected void initUI()
	{
		mMyView.findViewById(ResourceUtils.getResourceId(getContext(), "id", "iv_back")).setOnClickListener(this);
		mImageEye = (ImageView) mMyView.findViewById(ResourceUtils.getResourceId(getContext(), "id", "hide_show_pwd_iv"));
		mAccount = (EditText) mMyView.findViewById(ResourceUtils.getResourceId(getContext(), "id", "xy_reg_account_et"));
		mPwd = (EditText) mMyView.findViewById(ResourceUtils.getResourceId(getContext(), "id", "xy_reg_pwd_et"));
		mMyView.findViewById(ResourceUtils.getResourceId(getContext(), "id", "reg_next_tv")).setOnClickListener(this);
		mCheckXieyi = (ImageView) mMyView.findViewById(ResourceUtils.getResourceId(getContext(), "id", "onekeyregin_holder_check_xieyi_iv"));
		mCheckXieyi.setOnClickListener(this);
		mMyView.findViewById(ResourceUtils.getResourceId(getContext(), "id", "onekeyregin_holder_xieyi_tv")).setOnClickListener(this);
		mMyView.findViewById(ResourceUtils.getResourceId(getContext(), "id", "onekeyregin_holder_yinsi_tv")).setOnClickListener(this);
		
		mImageEye.setOnClickListener(this);
		// When offline the method returns here, so neither the random-account request nor the
		// badge update below runs, and the badge keeps the visibility the layout gives it.
		if(!NetworkUtils.isNetworkAvailable(getContext())){
			ToastUtils.showLongToast(getContext(), "请先连接网络");
			return;
		}
		//获取随机账号密码
		AccountApi.getInstance().getRandomLogin(this);
		
		//隐私协议有新版本时显示角标
		if (PreferenceUtils.checkClickNewBtnVis(getContext())) {
			// findViewById can return null when the layout has no such view, so both branches
			// check before changing visibility.
			if(mMyView.findViewById(ResourceUtils.getResourceId(getContext(), "id", "tv_private_version_new"))!=null) {
				mMyView.findViewById(ResourceUtils.getResourceId(getContext(), "id", "tv_private_version_new")).setVisibility(View.VISIBLE);
			}
		}else {
			if(mMyView.findViewById(ResourceUtils.getResourceId(getContext(), "id", "tv_private_version_new"))!=null) {
				mMyView.findViewById(ResourceUtils.getResourceId(getContext(), "id", "tv_private_version_new")).setVisibility(View.GONE);
			}
		}
	}

	@Override
	public void onClick(View v)
	{
		if (v.getId() == ResourceUtils.getResourceId(getContext(), "id", "iv_back"))
		{
			EventBus.getDefault().post(Event.CreateEvent(EventEnum.EVENT_MG_LOGIN));
		}
		else if (v.getId() == ResourceUtils.getResourceId(getContext(), "id", "reg_next_tv"))
		{
			if(!NetworkUtils.isNetworkAvailable(getContext())){
				ToastUtils.showLongToast(getContext(), "请先连接网络");
				return;
			}
			// Trimming makes input of only spaces count as empty below, and drops leading and
			// trailing spaces from the password that is sent and later saved.
			account = mAccount.getText().toString().trim();
			pwd = mPwd.getText().toString().trim();

			if (TextUtils.isEmpty(account))
			{
				ToastUtils.showLongToast(getContext(), "请输入账号");
				return;
			}
			if (TextUtils.isEmpty(pwd))
			{
				ToastUtils.showLongToast(getContext(), "请输入密码");
				return;
			}
			// Checks run in a fixed order (network, account, password, agreement), and only the
			// first failing one shows a toast.
			if (!check)
			{
				ToastUtils.showLongToast(getContext(), "请勾选MG游戏用户协议");
				return;
			}
			// This holder is the callback; the registration reply is handled in onSuccess under
			// EVENT_PWD_REG.
			AccountApi.getInstance().registerByAccount(this, account, pwd);
		}
		else if (v.getId() == ResourceUtils.getResourceId(getContext(), "id", "onekeyregin_holder_check_xieyi_iv"))
		{
			if (check)
			{
				check = false;
				mCheckXieyi.setImageResource(ResourceUtils.getResourceId(getContext(), "drawable", "mg_register_protocol_unchecked"));

			}
			else
			{
				check = true;
				mCheckXieyi.setImageResource(ResourceUtils.getResourceId(getContext(), "drawable", "mg_register_protocol_checked"));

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
		else if (v.getId() == ResourceUtils.getResourceId(getContext(), "id", "hide_show_pwd_iv")){
			/* 切换密码的显示与隐藏 */
			if (isVisible) {
				isVisible =false;
				mImageEye.setImageResource(ResourceUtils.getResourceId(getContext(), "drawable", "mg_login_eye_close"));
				// Text class with the password variation masks the characters; the
				// visible-password variation below shows them.
				mPwd.setInputType(InputType.TYPE_TEXT_VARIATION_PASSWORD | InputType.TYPE_CLASS_TEXT); // 设置密文
			} else {
				isVisible =true;
				mImageEye.setImageResource(ResourceUtils.getResourceId(getContext(), "drawable", "mg_login_eye_open"));
				mPwd.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD); // 设置明文
			}
		}	
		else if (v.getId() == ResourceUtils.getResourceId(getContext(), "id", "onekeyregin_holder_yinsi_tv"))
		{
			if (mMyView.findViewById(ResourceUtils.getResourceId(getContext(), "id", "tv_private_version_new"))!=null) {
				mMyView.findViewById(ResourceUtils.getResourceId(getContext(), "id", "tv_private_version_new")).setVisibility(View.GONE);
			}
			// 进入页面后就把最新版本设置为当前版本，最新版本角标不显示
			PreferenceUtils.setPrivateVersionVis(getContext(), PreferenceUtils.getPrivateVersion(getContext()));
			ProtocolActivity.start(getContext(), AccountApi.getInstance().getPrivacyUrl());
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
						// If the data cannot be parsed or has no username, the trace is printed
						// and username stays empty, so the account field is cleared.
						JSONObject json = new JSONObject(netBean.getData().toString());
						username = json.getString("username");
					}
					catch (JSONException e)
					{
						e.printStackTrace();
					}
					mAccount.setText(username);
				} else {
					ToastUtils.showToast(getContext(), netBean.getMsg());
				}
				break;
			case EVENT_PWD_REG:
				// pwd was set on the register click, which already rejected empty input, so after
				// a normal click only the result code decides this branch.
				if (netBean.getRet() == 0 && !StringUtils.isEmpty(pwd)) 
				{
					String uid = "";
					try
					{
						JSONObject json = new JSONObject(netBean.getData().toString());
						// Any failure while reading uid or sending the message is swallowed; the
						// uid report and message are then skipped, but the login is still saved
						// below.
						uid = json.get("uid").toString();
						SdkTtClient.setRegister("account", uid);
						Message msg = new Message();
						msg.what = 3;
						msg.obj = uid;
						// The message carries what = 3 and the uid, and is sent only when the
						// shared handler has been set.
						if (BaseAnchorImpl.mHandler != null)
						{
							BaseAnchorImpl.mHandler.sendMessage(msg);
						}
					}
					catch (Exception e1)
					{
					}
					
					// Saves the result with the password and account from the click, then requests
					// resource info for this context.
					AccountApi.getInstance().saveLoginInfoWithName(netBean, pwd,account);
					AccountApi.getInstance().requestResourceInfo(getContext());
				} else {
					ToastUtils.showToast(getContext(), netBean.getMsg());
				}
				break;
			default:
				break;
		}
		
	}
}
