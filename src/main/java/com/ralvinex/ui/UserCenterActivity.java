/*
 * Shows the user center screen: the masked account name, the nickname with inline editing, and
 * entries for customer service, forum, account security, welfare, switching account and hiding the
 * float ball. The activity is its own network callback: initViews and later resumes request
 * account info through AccountApi, and onSuccess dispatches on the NetWorkAction to update the
 * nickname, cache nick, phone and the ID-card flag in PreferenceUtils, or open the forum URL.
 * onClick routes each tap by comparing the view id with ids looked up by name at runtime.
 * infoLoaded gates the security screen, and backFlag skips the refetch on the first resume after
 * onCreate.
 */
package com.ralvinex.ui;

import app.sign.AccountApi;
import app.ui.toast.AccountStore;
import app.ui.toast.SessionManager;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.text.InputFilter;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ralvinex.bean.ResultBean;
import com.ralvinex.dialog.ConfirmDialog;
import com.ralvinex.net.AsyncHttpCallBack;
import com.ralvinex.net.JsonHelper;
import com.ralvinex.net.NetWorkAction;
import com.ralvinex.utils.ActivityStack2;
import com.ralvinex.utils.AccountMaskUtils;
import com.ralvinex.utils.BaseAnchorImpl;
import com.ralvinex.utils.EmojiFilter;
import com.ralvinex.utils.NetworkUtils;
import com.ralvinex.utils.PreferenceUtils;
import com.ralvinex.utils.ResourceUtils;
import com.ralvinex.utils.ToastUtils;
import com.xy.xypay.utils.XYPaySDK;

import org.json.JSONObject;

public class UserCenterActivity extends BaseFragmentActivity implements View.OnClickListener, AsyncHttpCallBack<ResultBean> {
	/**
	 * Static handle assigned to the newest instance in initViews.
	 */
	public static UserCenterActivity activeInstance;
	
	private TextView nickNameTv;
	private EditText nickNameEdit;
	private TextView accountTv;
	private LinearLayout nickNameLayout;
	private LinearLayout inputNameLayout;
	/**
	 * Trimmed text from the last confirm tap; the EVENT_CHANGE_NICK success branch shows and
	 * stores this value, not one read from the response.
	 */
	private String nickName;
	/**
	 * True until the first onResume, so the fetch already made by initViews is not repeated; every
	 * later resume refetches account info.
	 */
	private boolean backFlag = true;
	private String phone;
	/**
	 * Set only by a successful account info response and never reset, so it stays true after later
	 * failed fetches.
	 */
	private boolean infoLoaded = false;
	
	/**
	 * Must run after setContentView, because every view is found through ids resolved by resource
	 * name.
	 */
	private void initViews(){
		activeInstance = this;
		nickNameTv = (TextView) findViewById(ResourceUtils.getResourceId(this, "id","mg_user_nick_name_tv"));
		accountTv = (TextView) findViewById(ResourceUtils.getResourceId(this, "id","mg_user_account_tv"));
		
		// The stored account name is masked before display; the prefix means "Account:".
		accountTv.setText("账号:"+AccountMaskUtils.maskAccount(PreferenceUtils.getAccountName(this)));
		nickNameLayout = (LinearLayout) findViewById(ResourceUtils.getResourceId(this, "id","nick_name_ll"));
		inputNameLayout = (LinearLayout) findViewById(ResourceUtils.getResourceId(this, "id","input_name_ll"));
		
		nickNameEdit = (EditText) findViewById(ResourceUtils.getResourceId(this, "id","edit_nick_name_et"));
		// setFilters replaces any filters already on the field with the emoji filter alone.
		nickNameEdit.setFilters(new InputFilter[]{new EmojiFilter()});
		
		findViewById(ResourceUtils.getResourceId(this, "id","mg_close_iv")).setOnClickListener(this);
		findViewById(ResourceUtils.getResourceId(this, "id","edit_nick_iv")).setOnClickListener(this);
		findViewById(ResourceUtils.getResourceId(this, "id","confirm_nick_name_tv")).setOnClickListener(this);
		findViewById(ResourceUtils.getResourceId(this, "id","user_custom_ll")).setOnClickListener(this);
		findViewById(ResourceUtils.getResourceId(this, "id","change_account_ll")).setOnClickListener(this);
		findViewById(ResourceUtils.getResourceId(this, "id","user_form_ll")).setOnClickListener(this);
		findViewById(ResourceUtils.getResourceId(this, "id","account_security_ll")).setOnClickListener(this);
		findViewById(ResourceUtils.getResourceId(this, "id","more_welfare_ll")).setOnClickListener(this);
		findViewById(ResourceUtils.getResourceId(this, "id","hide_float_ll")).setOnClickListener(this);
		
		// Without a network this toasts and returns before the fetch, so infoLoaded stays false
		// until a later resume fetches successfully.
		if (!NetworkUtils.isNetworkAvailable(this)) {
			ToastUtils.showLongToast(this, "请先连接网络");
			return;
		}
		AccountApi.getInstance().fetchAccountInfo(this);
	}
	
	@Override
	public void onSuccess(NetWorkAction action, ResultBean result) {
		// Cases that return give their own feedback; a failed nick change or forum request breaks
		// out to the toast of the server message at the end, and other actions return silently.
		switch (action) {
		case EVENT_GET_ACCOUNT_INFO:
			if (result.getRet() == 0) {
				String nick = JsonHelper.getJSONValueByKey(result.getData().toString(), "nick");
				
				try {
					JSONObject jsonObject = new JSONObject(result.getData().toString());
					// The ID-card flag is written only when the key exists and is not JSON null: 1
					// for a non-empty value, 0 for an empty one; an absent key keeps the stored
					// flag, and parse errors are swallowed so the nickname and phone steps still
					// run.
					if(jsonObject.has("idcard") && !jsonObject.isNull("idcard")){
						
						if(!TextUtils.isEmpty(jsonObject.getString("idcard"))){
							PreferenceUtils.setIdCard(BaseAnchorImpl.sAppContext,1);
						}else{
							PreferenceUtils.setIdCard(BaseAnchorImpl.sAppContext,0);
						}
					}
				} catch (Exception e) {
				}
				
				if(nickNameTv!=null){
					if (TextUtils.isEmpty(nick)) {
						nickNameTv.setText("未设置昵称");
					}else{
						//设置昵称
						nickNameTv.setText(nick);
						// An empty nick shows the "nickname not set" text but leaves the stored
						// nick unchanged.
						PreferenceUtils.setNick(UserCenterActivity.this, nick);
					}
				}
			
				phone = JsonHelper.getJSONValueByKey(result.getData().toString(), "phone");
				// Phone is cached on every successful response, whatever the key lookup returns,
				// and later passed to AccountSecurityActivity.
				PreferenceUtils.setPhone(UserCenterActivity.this, phone);
				
				infoLoaded = true;
			}
			return;
		case EVENT_CHANGE_NICK:
			// Edit mode is closed and the input cleared whatever the result, so a failed change
			// returns to the display view before the error toast.
			nickNameLayout.setVisibility(View.VISIBLE);
			inputNameLayout.setVisibility(View.GONE);
			nickNameEdit.setText("");
			if (result.getRet() == 0) {
				nickNameTv.setText(nickName);
				PreferenceUtils.setNick(UserCenterActivity.this, nickName);
				ToastUtils.showLongToast(UserCenterActivity.this, "昵称修改成功");
				return;
			}
			break;
		case EVENT_GET_FORUM_URL:
			if (result.getRet() == 0) {
				String userFormUrl = JsonHelper.getJSONValueByKey(result.getData().toString(), "url");
				Intent intent = new Intent(UserCenterActivity.this,FloatWebActivity.class);
				intent.putExtra("url", userFormUrl);
				// The forum page opens in FloatWebActivity with its title bar turned off.
				intent.putExtra("hasTitle", false);
				startActivity(intent);
				return;
			}
			break;
		default:
			return;
		}
		
		ToastUtils.showToast(UserCenterActivity.this, result.getMsg());
	}

	@Override
	public void onClick(View v) {
		// Ids are resolved again for each comparison; the first matching branch handles the tap
		// and unmatched views do nothing.
		if (v.getId() == ResourceUtils.getResourceId(this, "id","mg_close_iv")) {//返回
			onBackPressed();
		} else if (v.getId() == ResourceUtils.getResourceId(this, "id","edit_nick_iv")) {//编辑昵称，显示输入框
			nickNameLayout.setVisibility(View.GONE);
			inputNameLayout.setVisibility(View.VISIBLE);
		} else if (v.getId() == ResourceUtils.getResourceId(this, "id","confirm_nick_name_tv")) {//确定编辑昵称
			//检查网络
			if (!NetworkUtils.isNetworkAvailable(this)) {
				ToastUtils.showLongToast(this, "请先连接网络");
				return;
			}
			nickName = nickNameEdit.getText()
					.toString().trim();
			// An empty name after trimming just closes edit mode without a request; otherwise the
			// UI is updated only when onSuccess receives EVENT_CHANGE_NICK.
			if (TextUtils.isEmpty(nickName)) {
				nickNameLayout.setVisibility(View.VISIBLE);
				inputNameLayout.setVisibility(View.GONE);
			} else {
				AccountApi.getInstance().changeNick(this,nickName);
			}
			
		} else if (v.getId() == ResourceUtils.getResourceId(this, "id","change_account_ll")) {
			// Each entry reports a "ball_N" click event before acting.
			AccountApi.getInstance().sendClickEvent(this, "ball_7", "ball");
			
			try {
				final ConfirmDialog dialog = new ConfirmDialog(this);
				dialog.setTitle("提示");
				dialog.setMessage("确认是否切换账号？");
				dialog.setCancelable(true);
				// The yes listener carries the "否" (no) label and only dismisses; the no listener
				// below carries "是" (yes) and performs the switch.
				dialog.setYesButton("否", new ConfirmDialog.OnYesClickListener() {

					@Override
					public void onYesClick() {
						dialog.dismiss();

					}
				});
				dialog.setNoButton("是", new ConfirmDialog.OnNoClickListener() {

					@Override
					public void onNoClick() {
						dialog.dismiss();
						
						try {
							// The uid is read and posted with what = 1 before the preferences
							// below clear it; any exception is swallowed so the logout steps still
							// run.
							Message message = new Message();
							message.what = 1;
							message.obj = PreferenceUtils.getUid(UserCenterActivity.this);
							BaseAnchorImpl.mHandler.sendMessage(message);
						} catch (Exception e) {
						}
						
						// Logout clears the login flag, uid, token and account name, marks the
						// account as changed with "Y", sets the float window as showing, then
						// closes this screen.
						BaseAnchorImpl.sIsLoginSuccess = false;
						
						PreferenceUtils.setUid(UserCenterActivity.this, "");
						PreferenceUtils.setToken(UserCenterActivity.this, "");
						PreferenceUtils.setHasChangeAccount(UserCenterActivity.this, "Y");
						
						PreferenceUtils.setAccountName(UserCenterActivity.this, "");
						
						PreferenceUtils.setFloatWindowShowing(UserCenterActivity.this, true);

						finish();
					}
				});
				dialog.show();
			} catch (Exception e) {
				e.printStackTrace();
			}
		} else if (v.getId() == ResourceUtils.getResourceId(this, "id","user_custom_ll")) {
			// Customer service opens only when the stored switch equals "1"; otherwise a "not yet
			// open" toast is shown.
			if(TextUtils.equals(PreferenceUtils.getKefuSwitch(UserCenterActivity.this), "1")){
				AccountApi.getInstance().sendClickEvent(this, "ball_5", "ball");
				// A server timestamp is fetched first, then built into the service URL, which
				// opens in FloatWebActivity with its default title setting.
				AccountApi.getInstance().getTimestamp(new AsyncHttpCallBack<String>() {

					@Override
					public void onSuccess(NetWorkAction action, String result) {
						String timestamp = JsonHelper.getJSONValueByKey(result, "time");
						String url = AccountApi.getInstance().buildGameParams(timestamp);
						Intent intent = new Intent(UserCenterActivity.this, FloatWebActivity.class);
						intent.putExtra("url", url);
						startActivity(intent);
					}
				});
			}else{
				ToastUtils.showLongToast(UserCenterActivity.this, "客服功能暂未开放..");
			}
		}else if (v.getId() == ResourceUtils.getResourceId(this, "id","user_form_ll")) {
			AccountApi.getInstance().sendClickEvent(this, "ball_6", "ball");
			// The result arrives in onSuccess under EVENT_GET_FORUM_URL.
			AccountApi.getInstance().getForumUrl(this);
		}else if (v.getId() == ResourceUtils.getResourceId(this, "id","account_security_ll")) {
			AccountApi.getInstance().sendClickEvent(this, "ball_9", "ball");
			// The security screen needs the phone from a successful info response, so it is
			// blocked until infoLoaded is true.
			if(!infoLoaded) {
				ToastUtils.showLongToast(UserCenterActivity.this, "用户信息获取失败，请稍后再试...");
				return;
			}
			Intent intent = new Intent(UserCenterActivity.this,AccountSecurityActivity.class);
			intent.putExtra("phone", phone);
			startActivity(intent);
		}else if (v.getId() == ResourceUtils.getResourceId(this, "id","more_welfare_ll")) {
			AccountApi.getInstance().sendClickEvent(this, "ball_8", "ball");
			Intent intent = new Intent(UserCenterActivity.this, FloatWebActivity.class);
			intent.putExtra("url", AccountApi.getInstance().getWelfareUrl());
			startActivity(intent);
		} else if (v.getId() == ResourceUtils.getResourceId(this, "id","hide_float_ll")) {
			AccountApi.getInstance().sendClickEvent(this, "ball_10", "ball");
			try {
				final ConfirmDialog dialog = new ConfirmDialog(this);
				dialog.setTitle("提示");
				dialog.setMessage("是否隐藏悬浮球？下次启动客户端会再次显示。");
				dialog.setCancelable(true);
				dialog.setYesButton("否", new ConfirmDialog.OnYesClickListener() {

					@Override
					public void onYesClick() {
						dialog.dismiss();

					}
				});
				// As in the switch dialog, the "是" label sits on the no listener, which clears the
				// static float ball flag and closes the screen.
				dialog.setNoButton("是", new ConfirmDialog.OnNoClickListener() {

					@Override
					public void onNoClick() {
						dialog.dismiss();
						//隐藏悬浮球
						BaseAnchorImpl.isShowFloatBall = false;
						finish();
					}
				});
				dialog.show();
			} catch (Exception e) {
				e.printStackTrace();
			}
		
		}
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(ResourceUtils.getResourceId(this, "layout", "xy_activity_user_center"));
		// Pushed onto ActivityStack2 before initViews starts the account info request.
		ActivityStack2.getInstance().push(this);
		initViews();
		// Page 1 (forum) and 2 (gifts) of the float ball open over the user center.
		int page = getIntent().getIntExtra("page", 0);
		// Page 0, the default when the extra is absent, opens nothing more; any other page is
		// forwarded as the fragment type along with this class's hash code.
		if (page != 0) {
			Intent intent = new Intent(this, AccountDetailActivity.class);
			intent.putExtra("account fragment type", page);
			intent.putExtra("hash_code", UserCenterActivity.class.hashCode());
			startActivity(intent);
		}
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		// Each time this screen is destroyed, the float window is shown again.
		XYPaySDK.showFloatWindow(this);
	}
	
	@Override
	protected void onPause() {
		// Set before super.onPause so the screen leaves without a transition animation.
		overridePendingTransition(0, 0);
		super.onPause();
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		if (backFlag) {
			backFlag = false;
		} else {
			//检查网络
			if (!NetworkUtils.isNetworkAvailable(this)) {
				ToastUtils.showLongToast(this, "请先连接网络");
				return;
			}
			// When the network check fails on a later resume, the return skips the two dismiss
			// calls below.
			AccountApi.getInstance().fetchAccountInfo(this);
		}
		SessionManager.getInstance().dismiss();
		AccountStore.getInstance().dismiss();
	}
	
}
