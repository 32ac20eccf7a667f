/*
 * Hosts a login and registration screen that swaps one panel ("holder") at a time inside a single
 * LinearLayout. When the view is created, initViews picks the first panel: it verifies a saved
 * uid/token session, logs a single stored account in automatically, or asks the server for a name
 * tied to the device. Results from AccountFileUtils callbacks are routed through uiHandler, and
 * network replies arrive in onSuccess. Events posted by the panels reach onEventMainThread, which
 * replaces the panel and hands it the event's parameters.
 */
package com.ralvinex.fragment;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.fragment.app.Fragment;

import app.sign.AccountApi;

import com.luy.event.Event;
import com.luy.event.EventBus;
import com.ralvinex.bean.AccountBean;
import com.ralvinex.bean.ResultBean;
import com.ralvinex.holder.XYFindPwdGetCodeHolder;
import com.ralvinex.holder.XYFindPwdResetHolder;
import com.ralvinex.holder.XYLayoutHolder;
import com.ralvinex.holder.XYLoginHolder;
import com.ralvinex.holder.XYLoginLoadingHolder;
import com.ralvinex.holder.XYMgAccountLoginHolder;
import com.ralvinex.holder.XYMgReginHolder;
import com.ralvinex.holder.XYOneKeyReginHolder;
import com.ralvinex.holder.XYPhoneReginHolder;
import com.ralvinex.holder.XYPhoneReginSecurityCodeHolder;
import com.ralvinex.holder.XYReginSuccessHolder;
import com.ralvinex.holder.XYResetPwdConfirmHolder;
import com.ralvinex.holder.XYSelectLoginTypeHolder;
import com.ralvinex.net.AsyncHttpCallBack;
import com.ralvinex.net.NetWorkAction;
import com.ralvinex.utils.AccountFileUtils;
import com.ralvinex.utils.ActionHelper;
import com.ralvinex.utils.BaseAnchorImpl;
import com.ralvinex.utils.HeartbeatTimer;
import com.ralvinex.utils.LoginStep;
import com.ralvinex.utils.NetworkUtils;
import com.ralvinex.utils.PreferenceUtils;
import com.ralvinex.utils.ResourceUtils;
import com.ralvinex.utils.ToastUtils;
import com.ralvinex.utils.YpfUtils;
import com.xy.xypay.utils.SdkTtClient;

import java.util.List;

public class LoginFragment extends Fragment implements
		AsyncHttpCallBack<ResultBean> {

	/**
	 * Message codes for uiHandler: SHOW_LOGIN shows the login panel, EQUIP asks the server for a
	 * name by device, DOLOGIN logs in with the AccountBean carried in msg.obj.
	 */
	private static final int SHOW_LOGIN = 100;
	private static final int EQUIP = 200;
	private static final int DOLOGIN = 300;

	/**
	 * Read by switchHolder only when it builds the login-type panel, so it must be set before
	 * switching to LOGIN_TYPE; onSuccess sets it true when the device lookup returns a code other
	 * than 0 or 2.
	 */
	private boolean hasQuickLogin = false;

	LinearLayout mLayoutMain;
	/**
	 * Step of the panel now shown; switchHolder compares against it so that asking for the same
	 * step keeps the existing panel and its input.
	 */
	private LoginStep mHolderType;
	private XYLayoutHolder mLayoutHolder;

	private Context mContext;

	/**
	 * Credentials of the pending automatic login, kept so a successful EVENT_ACCOUNT_LOGIN reply
	 * can save them; they stay empty strings until DOLOGIN runs.
	 */
	private String mAccount = "", mPwd = "";

	/**
	 * When true, both the session check and the single-account automatic login are skipped.
	 */
	private boolean isChangeAccount = false;

	// 处理UI的handler
	public Handler uiHandler = new Handler(new Handler.Callback() {
		@Override
		public boolean handleMessage(Message msg) {
			// Returning false lets Handler also run its own handleMessage, which does nothing by
			// default.
			switch (msg.what) {
			case SHOW_LOGIN:
				hasQuickLogin = false;
				switchHolder(LoginStep.LOGIN);
				break;
			case EQUIP:
				AccountApi.getInstance().getUsernameByEquip(LoginFragment.this);
				break;
			case DOLOGIN:
				// The fields are filled before accountLogin starts, because onSuccess reads them
				// when the reply comes back.
				AccountBean account = (AccountBean) msg.obj;
				mAccount = account.getAccount();
				mPwd = account.getPassword();
				AccountApi.getInstance().accountLogin(LoginFragment.this,
						account.getAccount(), account.getPassword(), "", "");
				break;
			default:
				break;
			}
			return false;
		}
	});

	/**
	 * With no names in AccountApi, stored accounts are read from file: a non-empty list shows the
	 * login panel, and an empty one asks for the name by device. With exactly one name and no
	 * account change, the file is read again. One entry logs in directly, and any other count asks
	 * by device. With several names, or when changing account, the login panel is shown at once.
	 */
	private void getAccountList() {
		if (AccountApi.getInstance().getAccountNames().size() == 0) {
			AccountFileUtils.getAccounts(new AccountFileUtils.AccountsCallback() {

				@Override
				public void callback(List<AccountBean> list) {

					Message msg;
					if (list.size() > 0) {
						msg = new Message();
						msg.what = SHOW_LOGIN;

					} else {

						msg = new Message();
						msg.what = EQUIP;

					}
					msg.obj = null;
					uiHandler.sendMessage(msg);

				}
			});
		} else {
			hasQuickLogin = false;
			if (!isChangeAccount
					&& AccountApi.getInstance().getAccountNames().size() == 1) {
				AccountFileUtils.getAccounts(new AccountFileUtils.AccountsCallback() {
					@Override
					public void callback(List<AccountBean> list) {
						// a single stored account is logged in directly
						if (list.size() == 1) {
							Message msg = new Message();
							msg.what = DOLOGIN;
							msg.obj = list.get(0);
							uiHandler.sendMessage(msg);
						} else {
							Message msg;
							msg = new Message();
							msg.what = EQUIP;
							msg.obj = null;
							uiHandler.sendMessage(msg);
						}
					}
				});

			} else {
				switchHolder(LoginStep.LOGIN);
			}
		}
	}

	/**
	 * Inserting at index 0 twice puts the prefix before the time, e.g. a time of 12345 gives
	 * "A12345".
	 */
	private String getUniqDid() {
		StringBuilder from = new StringBuilder();
		long time = System.currentTimeMillis();
		from.insert(0, time);
		from.insert(0, "A");
		return from.toString();
	}

	private void showLastLoginHistory() {
		String uid = PreferenceUtils.getUid(getActivity());
		String token = PreferenceUtils.getToken(getActivity());
		// Only a uid and a token together trigger the server check, whose reply is handled as
		// EVENT_CHECK_LOGIN; otherwise the stored accounts decide.
		if (TextUtils.isEmpty(uid) || TextUtils.isEmpty(token)) {
			getAccountList();
		} else {
			AccountApi.getInstance().checkLogin(this);
		}
	}

	/**
	 * The old holder removes its views before the new one fills mLayoutMain, so only one panel is
	 * attached at a time.
	 */
	private void switchHolder(LoginStep holderStep) {
		if (this.mHolderType == holderStep) {
			return;
		}
		if (mLayoutHolder != null) {
			mLayoutHolder.removeViewHolder();
			mLayoutHolder = null;
		}

		switch (holderStep) {
		case ONE_KEY_REGIN:
			mLayoutHolder = new XYOneKeyReginHolder(mContext);
			break;
		case FIND_PWD_GET_CODE:
			mLayoutHolder = new XYFindPwdGetCodeHolder(mContext);
			break;
		case FIND_PWD_RESET:
			mLayoutHolder = new XYFindPwdResetHolder(mContext);
			break;
		case LOGIN:
			mLayoutHolder = new XYLoginHolder(mContext);
			break;
		case PHONE_REGIN:
			mLayoutHolder = new XYPhoneReginHolder(mContext);
			break;
		case PHONE_REGIN_SECURITY_CODE:
			mLayoutHolder = new XYPhoneReginSecurityCodeHolder(mContext);
			break;
		case REGIN_SUCCESS:
			mLayoutHolder = new XYReginSuccessHolder(mContext);
			break;
		case LOGIN_LOADING:
			mLayoutHolder = new XYLoginLoadingHolder(mContext);
			break;
		case MG_ACCOUNT_LOGIN:
			mLayoutHolder = new XYMgAccountLoginHolder(mContext);
			break;
		case LOGIN_TYPE:
			mLayoutHolder = new XYSelectLoginTypeHolder(mContext, hasQuickLogin);
			break;
		case MG_ACCOUNT_REGISTER:
			mLayoutHolder = new XYMgReginHolder(mContext);
			break;
		case MG_RESET_CONFIRM:
			mLayoutHolder = new XYResetPwdConfirmHolder(mContext);
			break;
		default:
			break;
		}
		// mHolderType changes only when a holder was built, so it always names the panel actually
		// shown.
		if (mLayoutHolder != null) {
			mLayoutHolder.fillViewHolder(mLayoutMain);
			this.mHolderType = holderStep;
		}
	}

	/**
	 * The change-account flag is read once and then cleared, so it affects only this start. If the
	 * network is down or the account is being changed, the session check is skipped in favour of
	 * the stored accounts.
	 */
	void initViews() {

		isChangeAccount = !TextUtils.isEmpty(PreferenceUtils.getHasChangeAccount(
				getActivity()));
		if (isChangeAccount) {
			PreferenceUtils.setHasChangeAccount(getActivity(), "");
		}

		AccountApi.getInstance().sendUpgrade();
		if (NetworkUtils.isNetworkAvailable(getActivity()) && !isChangeAccount) {
			showLastLoginHistory();
		} else {
			getAccountList();
		}
		// The device id is generated only when none is stored, so it stays the same across starts.
		if (TextUtils.isEmpty(PreferenceUtils.getDid(getActivity()))) {
			PreferenceUtils.setDid(getActivity(), getUniqDid());
		}

		// Matched by unregister in onDestroy.
		EventBus.getDefault().register(this);

		new HeartbeatTimer().stop();

	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// The layout and view ids are looked up by name at run time.
		View root = inflater.inflate(ResourceUtils.getResourceId(
				getActivity(), "layout", "xy_login_fragment"), container, false);
		mLayoutMain = (LinearLayout) root.findViewById(ResourceUtils
				.getResourceId(getActivity(), "id", "login_fragment_main_layout"));
		// mLayoutMain and mContext must be set before initViews, because getAccountList can call
		// switchHolder synchronously.
		mContext = getActivity();

		initViews();
		return root;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Detaches the current panel and clears it, so a later switchHolder finds nothing to
		// remove.
		if (mLayoutHolder != null) {
			mLayoutHolder.removeViewHolder();
			mLayoutHolder = null;
		}
		EventBus.getDefault().unregister(this);
	}

	/**
	 * Each case switches panels and then, if the current holder has the expected type, passes it
	 * parameters from event.params. These cases expect the named keys to be present, and only
	 * EVENT_MG_LOGIN checks its account value for null or empty.
	 */
	public void onEventMainThread(Event event) {
		switch (event.id) {
		case VIEW_ONE_KEY_REGIN:
			switchHolder(LoginStep.ONE_KEY_REGIN);
			break;
		case VIEW_LOGIN:
			switchHolder(LoginStep.LOGIN);
			break;
		case VIEW_PHONE_REGIN:
			switchHolder(LoginStep.PHONE_REGIN);
			// The type check also covers the case where the same step was requested and the
			// existing holder was kept.
			if (mLayoutHolder instanceof XYPhoneReginHolder) {
				((XYPhoneReginHolder) mLayoutHolder).setFrom(event.params.get(
						"state").toString());
			}
			break;
		case VIEW_PHONE_REGIN_SECURITY_CODE:
			switchHolder(LoginStep.PHONE_REGIN_SECURITY_CODE);
			if (mLayoutHolder instanceof XYPhoneReginSecurityCodeHolder) {
				((XYPhoneReginSecurityCodeHolder) mLayoutHolder).setRegMobile(
						event.params.get("phone").toString(),
						event.params.get("state").toString());
			}
			break;
		case VIEW_REGIN_SUCCESS:
			switchHolder(LoginStep.REGIN_SUCCESS);
			if (mLayoutHolder instanceof XYReginSuccessHolder) {
				((XYReginSuccessHolder) mLayoutHolder).showAccountPwdInfo(
						event.params.get("account").toString(), event.params
								.get("pwd").toString());
			}
			break;
		case VIEW_FIND_PWD_GET_CODE:
			switchHolder(LoginStep.FIND_PWD_GET_CODE);
			if (mLayoutHolder instanceof XYFindPwdGetCodeHolder) {
				((XYFindPwdGetCodeHolder) mLayoutHolder).setFrom(event.params
						.get("state").toString());
			}
			break;
		case VIEW_FIND_PWD_RESET:
			switchHolder(LoginStep.FIND_PWD_RESET);
			if (mLayoutHolder instanceof XYFindPwdResetHolder) {
				((XYFindPwdResetHolder) mLayoutHolder).setPhone(
						event.params.get("phone").toString(),
						event.params.get("account").toString());
			}
			break;
		case EVENT_OTHER_WAY:// 其他登陆方式
			switchHolder(LoginStep.LOGIN_TYPE);
			break;
		case EVENT_MG_LOGIN:// 账号密码登陆
			switchHolder(LoginStep.MG_ACCOUNT_LOGIN);
			// The account is passed on only when it is non-null and non-empty, so otherwise the
			// panel keeps its own contents.
			if (mLayoutHolder instanceof XYMgAccountLoginHolder
					&& event.params.get("account") != null
					&& !TextUtils.isEmpty(event.params.get("account")
							.toString())) {
				((XYMgAccountLoginHolder) mLayoutHolder)
						.updateAccount(event.params.get("account").toString());
			}
			break;
		case EVENT_MG_REGISTER:// 账号注册
			switchHolder(LoginStep.MG_ACCOUNT_REGISTER);
			break;
		case EVENT_RESET_CONFIRM:
			switchHolder(LoginStep.MG_RESET_CONFIRM);
			break;
		default:
			break;
		}
	}

	@Override
	public void onStop() {
		super.onStop();

	}

	/**
	 * Login replies share one pattern. Code 0 counts as logged in and requests resource info. Code
	 * 1000000 dismisses the progress dialog, finishes the host activity and reports code 1002 with
	 * the server message. Any other code goes back to the login panel.
	 */
	@Override
	public void onSuccess(final NetWorkAction action, final ResultBean result) {
		switch (action) {
		case EVENT_ACCOUNT_LOGIN:
			// Only on this path are the credentials from DOLOGIN saved together with the result.
			if (result.getRet() == 0) {
				AccountApi.getInstance()
						.saveLoginInfoWithName(result, mPwd, mAccount);
				AccountApi.getInstance().requestResourceInfo(getActivity());
				SdkTtClient.setLogin(PreferenceUtils.getUid(BaseAnchorImpl
						.sAppContext));
			} else if (result.getRet() == 1000000) {
				YpfUtils.dismissProgress();
				((Activity) mContext).finish();
				ActionHelper.notifyLogin(mContext, 1002, result.getMsg());
			} else {
				switchHolder(LoginStep.LOGIN);
				// The server message is shown as a toast only for the account login, not for the
				// session check.
				ToastUtils.showToast(getActivity(), result.getMsg());
			}
			break;
		case EVENT_GET_UNAME_BY_EQUIP:
			// Codes 0 and 2 show the plain login panel; any other code sets hasQuickLogin first so
			// the login-type panel is built with it enabled.
			if (result.getRet() == 0 || result.getRet() == 2) {
				hasQuickLogin = false;
				switchHolder(LoginStep.LOGIN);
			} else {
				hasQuickLogin = true;
				switchHolder(LoginStep.LOGIN_TYPE);
			}
			break;
		// A successful session check saves nothing, because the stored uid and token are already
		// present.
		case EVENT_CHECK_LOGIN:
			if (result.getRet() == 0) {
				SdkTtClient.setLogin(PreferenceUtils.getUid(BaseAnchorImpl
						.sAppContext));
				AccountApi.getInstance().requestResourceInfo(getActivity());
			} else if (result.getRet() == 1000000) {
				YpfUtils.dismissProgress();
				((Activity) mContext).finish();
				ActionHelper.notifyLogin(mContext, 1002, result.getMsg());
			} else {
				switchHolder(LoginStep.LOGIN);
			}
			break;
		default:
			break;
		}
	}

}
