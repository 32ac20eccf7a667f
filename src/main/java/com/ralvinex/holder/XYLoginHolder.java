/*
 * Runs the account-and-password login screen: it inflates the login layout into the given
 * container, restores the last login from preferences into the account box, and fills a drop-down
 * of saved accounts. When the drop-down starts empty, it reads accounts from a file and then,
 * through uiHandler, asks the server for the usernames tied to this device, merging them into the
 * saved list. A login click checks the network, a non-empty account and the agreement checkbox,
 * then calls AccountApi with this holder as the callback, and onSuccess saves the login or posts
 * events. The account box shows a masked account, while mCurrentAccount and mPwd hold the real
 * values that login uses.
 */
package com.ralvinex.holder;

import app.sign.AccountApi;
import app.ui.adapter.AccountListAdapter;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.luy.event.Event;
import com.luy.event.EventBus;
import com.luy.event.EventEnum;
import com.ralvinex.bean.AccountBean;
import com.ralvinex.bean.ResultBean;
import com.ralvinex.net.AsyncHttpCallBack;
import com.ralvinex.net.NetWorkAction;
import com.ralvinex.ui.ProtocolActivity;
import com.ralvinex.utils.AccountFileUtils;
import com.ralvinex.utils.AccountMaskUtils;
import com.ralvinex.utils.ActionHelper;
import com.ralvinex.utils.BaseAnchorImpl;
import com.ralvinex.utils.NetworkUtils;
import com.ralvinex.utils.PreferenceUtils;
import com.ralvinex.utils.ResourceUtils;
import com.ralvinex.utils.ToastUtils;
import com.ralvinex.utils.YpfUtils;
import com.xy.xypay.utils.SdkTtClient;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class XYLoginHolder extends XYLayoutHolder implements View.OnClickListener {
    private TextView mBtnLogin; // 登录按钮
    private Button mBtnOneKeyRegin; // 一键注册
    private View mBtnPhoneRegin;
    private TextView mTvForgetPwd;
    private TextView mTvphonereg;
    /**
     * Shows only AccountMaskUtils' masked form of the account, so code must read the real account
     * from mCurrentAccount, never from this view's text.
     */
    private AutoCompleteTextView mEditAccount; // 账户输入框
    private ImageView mImgDrop; // 下拉剪头图标
    private ImageView mCheckXieyi;
    /**
     * Flipped by the arrow click and by the adapter's updateDrop callback, and reset to false
     * after a row is picked or a device lookup fills the box.
     */
    private boolean mIsShowDropDown = false; // 是否显示了下拉账户列表

    /**
     * uiHandler message codes: UPDATE fills the account box from the AccountBean in msg.obj, and
     * EQUIP starts the server lookup of usernames for this device.
     */
    private static final int UPDATE = 100;
    private static final int EQUIP = 200;
    /**
     * Passed as the second argument of every setAccounts call, so all refreshes of the list use
     * the same starting row.
     */
    private static final int SHOW_LIST_ITEM_POS = 1; // 显示下拉菜单项的起始位置

    private AccountListAdapter mArrayAdapteruser;
    /**
     * The four last* fields come from showLastLoginHistory and stay empty strings when the stored
     * record has fewer parts.
     */
    private String lastAccount = "";
    private String lastPass = "";
    private String lastUid = "";
    private String lastToken = "";
    /**
     * Starts as accounts read from a file, then gains server usernames in onSuccess before each
     * entry is saved through AccountApi.
     */
    private List<AccountBean> sdAccountBean = new ArrayList<>();
    /**
     * Agreement checkbox state; it starts false, so login is refused until the user taps the
     * checkbox.
     */
    private boolean check = false;

    String mCurrentAccount;
    String mPwd;
    /**
     * Holds this holder so that the anonymous uiHandler callback can pass it to
     * getUsernameByEquip.
     */
    AsyncHttpCallBack callBack;

    public XYLoginHolder(Context context) {
        super(context);
    }

    @Override
    public void fillViewHolder(ViewGroup container) {
        mParentView = container;
        // The layout is inflated with no parent and then added with explicit MATCH_PARENT params,
        // so these params set the size.
        mMyView = mInflater.inflate(ResourceUtils.getResourceId(getContext(), "layout", "xy_holder_login"), null);

        ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        mParentView.addView(mMyView, params);

        initUI();
    }

    @Override
    protected void initUI() {
        // Each build of the screen clears the stored phone, role id and sid before anything else
        // runs.
        PreferenceUtils.setPhone(getContext(), "");
        PreferenceUtils.setRole_id(BaseAnchorImpl.sAppContext, "");
        PreferenceUtils.setSid(BaseAnchorImpl.sAppContext, "");
        callBack = this;
        AccountApi.getInstance().sendUpgrade();
        mEditAccount = (AutoCompleteTextView) mMyView
                .findViewById(ResourceUtils.getResourceId(getContext(), "id", "login_holer_account_edit"));
        mBtnLogin = (TextView) mMyView
                .findViewById(ResourceUtils.getResourceId(getContext(), "id", "login_holder_login_btn"));
        mImgDrop = (ImageView) mMyView
                .findViewById(ResourceUtils.getResourceId(getContext(), "id", "login_holder_drop_iv"));
        mMyView.findViewById(ResourceUtils.getResourceId(getContext(), "id", "other_login_way_tv")).setOnClickListener(this);
        mCheckXieyi = (ImageView) mMyView
                .findViewById(ResourceUtils.getResourceId(getContext(), "id", "onekeyregin_holder_check_xieyi_iv"));
        mCheckXieyi.setOnClickListener(this);
        mMyView.findViewById(ResourceUtils.getResourceId(getContext(), "id", "onekeyregin_holder_xieyi_tv")).setOnClickListener(this);
        mMyView.findViewById(ResourceUtils.getResourceId(getContext(), "id", "onekeyregin_holder_yinsi_tv")).setOnClickListener(this);
        mBtnLogin.setOnClickListener(this);
        mImgDrop.setOnClickListener(this);
        // Must run after mEditAccount is found, because it writes the restored account into that
        // box and sets mCurrentAccount.
        showLastLoginHistory();

        mArrayAdapteruser = new AccountListAdapter(getContext(), new AccountListAdapter.OnAccountActionListener() {

            @Override
            public void OnCbClearCurAccount(String name) {
                // If the removed account is the one now selected, the box and mCurrentAccount are
                // cleared so a later login cannot use it.
                if (TextUtils.equals(mCurrentAccount, name)) {
                    mCurrentAccount = "";
                    mEditAccount.setText("");
                }
                delLastLoginHistory(name);
            }

            @Override
            public void updateDrop() {
                if (mIsShowDropDown) {
                    mArrayAdapteruser.setAccounts(mUsrMgr.getAccountNames(), SHOW_LIST_ITEM_POS);
                    mEditAccount.dismissDropDown();
                    mImgDrop.setImageDrawable(
                            getContext().getResources().getDrawable(ResourceUtils.getResourceId(getContext(), "drawable", "com_xy_xylogin_dropdown")));
                    mIsShowDropDown = false;
                } else {
                    mEditAccount.showDropDown();
                    mImgDrop.setImageDrawable(
                            getContext().getResources().getDrawable(ResourceUtils.getResourceId(getContext(), "drawable", "com_xy_xylogin_dropup")));
                    mIsShowDropDown = true;
                }
            }
        });

        mArrayAdapteruser.setAccounts(mUsrMgr.getAccountNames(), SHOW_LIST_ITEM_POS);
        mEditAccount.setAdapter(mArrayAdapteruser);
        mEditAccount.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                // The clicked position is used as an index into AccountApi's name list, so the
                // adapter rows must follow that list's order.
                List<String> nameList = AccountApi.getInstance().getAccountNames();
                Map<String, AccountBean> accounts = AccountApi.getInstance().getAccounts();
                String account = accounts.get(nameList.get(position)).getAccount();
                mCurrentAccount = account;
                // The box shows the masked account, while mCurrentAccount and mPwd take the real
                // account and its stored password.
                mEditAccount.setText(AccountMaskUtils.maskAccount(account));
                mPwd = accounts.get(nameList.get(position)).getPassword();
                mEditAccount.setSelection(account.length());
                // 重置下拉按钮图片
                mImgDrop.setImageDrawable(getContext().getResources()
                        .getDrawable(ResourceUtils.getResourceId(getContext(), "drawable", "com_xy_xylogin_dropdown")));
                mIsShowDropDown = false;
            }
        });
        // Only an empty drop-down triggers the file read.
        if (mArrayAdapteruser.getCount() == 0) {
            AccountFileUtils.getAccounts(new AccountFileUtils.AccountsCallback() {
                @Override
                public void callback(List<AccountBean> list) {
                    // An empty file result keeps the current list instead of replacing it.
                    if (list.size() > 0) {
                        sdAccountBean = list;
                    }
                    // EQUIP is sent even when the file gave no accounts, so the device lookup
                    // still runs and can fill the list from the server alone.
                    Message msg = new Message();
                    msg.what = EQUIP;
                    msg.obj = null;
                    uiHandler.sendMessage(msg);
                }
            });
        }
        // The "new" marker on the privacy link follows a stored preference and is hidden again
        // when that link is tapped.
        mMyView.findViewById(ResourceUtils.getResourceId(getContext(), "id", "tv_private_version_new")).setVisibility(PreferenceUtils.checkClickNewBtnVis(getContext()) ? View.VISIBLE : View.GONE);
    }

    /**
     * 处理登录界面的点击事件
     */
    @Override
    public void onClick(View v) {
        // Each branch compares the clicked view's id with an id looked up by name, so a layout
        // without that name never matches its branch.
        if (v.getId() == ResourceUtils.getResourceId(getContext(), "id", "login_holder_login_btn")) {
            if (!NetworkUtils.isNetworkAvailable(getContext())) {
                ToastUtils.showLongToast(getContext(), "请先连接网络");
                return;
            }
            if (mCurrentAccount == null || mCurrentAccount.equals("")) {
                ToastUtils.showLongToast(getContext(), "账号不能为空");
                return;
            }
            if (!NetworkUtils.isNetworkAvailable(getContext())) {
                ToastUtils.showLongToast(getContext(), "请先连接网络");
                return;
            }
            // Login is refused until the agreement checkbox has set check to true.
            if (!check) {
                ToastUtils.showLongToast(getContext(), "请勾选MG游戏用户协议");
                return;
            }
            // If the box still holds the restored account, the saved password, uid and token are
            // sent; otherwise the password from the picked row is sent with empty uid and token.
            // For example, a stored record a&#&p&#&u&#&t with account a kept sends (a, p, u, t).
            if (TextUtils.equals(mCurrentAccount, lastAccount)) {
                AccountApi.getInstance().accountLogin(this, lastAccount, lastPass, lastUid, lastToken);
            } else {
                AccountApi.getInstance().accountLogin(this, mCurrentAccount, mPwd, "", "");
            }
        } else if (v.getId() == ResourceUtils.getResourceId(getContext(), "id", "login_holder_one_key_lregin_btn")) {
            if (!NetworkUtils.isNetworkAvailable(getContext())) {
                ToastUtils.showLongToast(getContext(), "请先连接网络");
                return;
            }
            // A quick-login flag of 0 opens one-key registration, and any other value opens phone
            // registration.
            if (PreferenceUtils.isQuickLoginOpen(getContext()) == 0) {
                EventBus.getDefault().post(Event.CreateEvent(EventEnum.VIEW_ONE_KEY_REGIN));
            } else {
                EventBus.getDefault().post(Event.CreateEvent(EventEnum.VIEW_PHONE_REGIN));
            }
        } else if (v.getId() == ResourceUtils.getResourceId(getContext(), "id", "login_holder_phone_regin_btn")) {
            if (!NetworkUtils.isNetworkAvailable(getContext())) {
                ToastUtils.showLongToast(getContext(), "请先连接网络");
                return;
            }
            EventBus.getDefault().post(Event.CreateEvent(EventEnum.VIEW_PHONE_REGIN));
        } else if (v.getId() == ResourceUtils.getResourceId(getContext(), "id", "login_holder_forget_pwd_tv")) {
            if (!NetworkUtils.isNetworkAvailable(getContext())) {
                ToastUtils.showLongToast(getContext(), "请先连接网络");
                return;
            }
            EventBus.getDefault().post(Event.CreateEvent(EventEnum.VIEW_FIND_PWD_GET_CODE));
        } else if (v.getId() == ResourceUtils.getResourceId(getContext(), "id", "login_holder_drop_iv")) {
            if (mIsShowDropDown) {
                mArrayAdapteruser.setAccounts(mUsrMgr.getAccountNames(), SHOW_LIST_ITEM_POS);
                mEditAccount.dismissDropDown();
                mImgDrop.setImageDrawable(
                        getContext().getResources().getDrawable(ResourceUtils.getResourceId(getContext(), "drawable", "com_xy_xylogin_dropdown")));
                mIsShowDropDown = false;
            } else {
                mEditAccount.showDropDown();
                mImgDrop.setImageDrawable(
                        getContext().getResources().getDrawable(ResourceUtils.getResourceId(getContext(), "drawable", "com_xy_xylogin_dropup")));
                mIsShowDropDown = true;
            }
        } else if (v.getId() == ResourceUtils.getResourceId(getContext(), "id", "other_login_way_tv")) {
            EventBus.getDefault().post(Event.CreateEvent(EventEnum.EVENT_OTHER_WAY));
        } else if (v.getId() == ResourceUtils.getResourceId(getContext(), "id", "onekeyregin_holder_check_xieyi_iv")) {
            // Toggles the agreement flag and swaps the checkbox image to match.
            if (check) {
                check = false;
                mCheckXieyi.setImageResource(ResourceUtils.getResourceId(getContext(), "drawable", "mg_register_protocol_unchecked"));
            } else {
                check = true;
                mCheckXieyi.setImageResource(ResourceUtils.getResourceId(getContext(), "drawable", "mg_register_protocol_checked"));
            }
        } else if (v.getId() == ResourceUtils.getResourceId(getContext(), "id", "onekeyregin_holder_xieyi_tv")) {
            if (!NetworkUtils.isNetworkAvailable(getContext())) {
                ToastUtils.showLongToast(getContext(), "请先连接网络");
                return;
            }
            ProtocolActivity.start(getContext(), AccountApi.getInstance().getProtocolUrl());
        } else if (v.getId() == ResourceUtils.getResourceId(getContext(), "id", "onekeyregin_holder_yinsi_tv")) {
            // Hides the "new" marker and stores the current privacy version as seen, so the marker
            // stays hidden on the next build.
            mMyView.findViewById(ResourceUtils.getResourceId(getContext(), "id", "tv_private_version_new")).setVisibility(View.GONE);
            PreferenceUtils.setPrivateVersionVis(getContext(), PreferenceUtils.getPrivateVersion(getContext()));
            ProtocolActivity.start(getContext(), AccountApi.getInstance().getPrivacyUrl());
        }
    }

    /**
     * 处理各种网络请求成功后的操作
     */
    @Override
    public void onSuccess(NetWorkAction action, ResultBean resultBean) {
        switch (action) {
            // The result of the accountLogin call made in onClick.
            case EVENT_ACCOUNT_LOGIN:
                // 账号密码登录成功
                if (resultBean.getRet() == 0) {
                    // 保存当前账户信息
                    if (TextUtils.equals(mCurrentAccount, lastAccount)) {
                        // Uses the same branch test as onClick, so the saved password is the one
                        // that was actually sent.
                        AccountApi.getInstance().saveLoginInfoWithName(resultBean, lastPass, lastAccount);
                    } else {
                        AccountApi.getInstance().saveLoginInfoWithName(resultBean, mPwd, mCurrentAccount);
                    }
                    AccountApi.getInstance().requestResourceInfo(getContext());
                    // 更新账户登录列表
                    mArrayAdapteruser.setAccounts(mUsrMgr.getAccountNames(), SHOW_LIST_ITEM_POS);
                    // Registers the stored uid with SdkTtClient after the login has been saved.
                    SdkTtClient.setLogin(PreferenceUtils.getUid(BaseAnchorImpl.sAppContext));
                } else if (resultBean.getRet() == 1000000) {
                    YpfUtils.dismissProgress();
                    ((Activity) getContext()).finish();
                    ActionHelper.notifyLogin(getContext(), 1002, resultBean.getMsg());
                } else {
                    // On any other failure, the attempted account is posted in an EVENT_MG_LOGIN
                    // event before the error toast.
                    Event event = Event.CreateEvent(EventEnum.EVENT_MG_LOGIN);
                    event.params.put("account", mCurrentAccount);
                    EventBus.getDefault().post(event);
                    // 账号密码登录失败
                    ToastUtils.showLongToast(getContext(), resultBean.getMsg() + "");
                }
                break;

            // The result of getUsernameByEquip, which the EQUIP message starts.
            case EVENT_GET_UNAME_BY_EQUIP:
                JSONArray jsonArray;
                if (resultBean.getRet() == 0) {
                    try {
                        jsonArray = new JSONArray(resultBean.getData().toString());
                        // Adds each server username that no file account matches by getAccount.
                        // For example, file accounts [a] and server names [a, b] give [a, b]. The
                        // new bean takes the username as its last constructor argument and empty
                        // strings elsewhere.
                        for (int i = 0; i < jsonArray.length(); i++) {
                            int found = 0;
                            JSONObject object = (JSONObject) jsonArray.get(i);
                            for (int j = 0; j < sdAccountBean.size(); j++) {
                                if (sdAccountBean.get(j).getAccount().equals(object.getString("username"))) {
                                    found = 1;
                                    break;
                                }
                            }
                            if (found == 0) {
                                AccountBean accountBean = new AccountBean("", "", "", "", object.getString("username"));
                                sdAccountBean.add(accountBean);
                            }
                        }
                    } catch (JSONException e) {
                    }
                }
                // Runs whatever the return code is. The first bean goes to uiHandler as UPDATE to
                // fill the box, every bean is saved through AccountApi, and then the drop-down is
                // reloaded from AccountApi's names.
                try {
                    for (int j = 0; j < sdAccountBean.size(); j++) {
                        AccountBean account = sdAccountBean.get(j);
                        if (j == 0) {
                            Message msg = new Message();
                            msg.what = UPDATE;
                            msg.obj = account;
                            uiHandler.sendMessage(msg);
                            mIsShowDropDown = false;
                        }
                        AccountApi.getInstance().saveAccount(account);
                    }
                    List<String> nameList = AccountApi.getInstance().getAccountNames();
                    mArrayAdapteruser.setAccounts(nameList, SHOW_LIST_ITEM_POS);
                } catch (Exception e) {
                }
                break;


            default:
                break;
        }
    }

    /**
     * A Handler built without a Looper argument is bound to the thread that creates this holder,
     * so its messages run there.
     */
    public Handler uiHandler = new Handler(new Handler.Callback() {

        @Override
        public boolean handleMessage(Message msg) {
            switch (msg.what) {
                case UPDATE:
                    try {
                        AccountBean account = (AccountBean) msg.obj;
                        mCurrentAccount = account.getAccount();
                        mEditAccount.setText(AccountMaskUtils.maskAccount(account.getAccount()));
                        // Takes the bean's password, so a login of a different account than the
                        // restored one sends this value.
                        mPwd = account.getPassword();
                        mEditAccount.dismissDropDown();
                    } catch (Exception e) {
                    }
                    break;
                case EQUIP:
                    // Without a network, the device lookup is skipped after a toast, and nothing
                    // here posts EQUIP again.
                    if (!NetworkUtils.isNetworkAvailable(getContext())) {
                        ToastUtils.showLongToast(getContext(), "请先连接网络");
                    } else {
                        AccountApi.getInstance().getUsernameByEquip(callBack);
                    }
                    break;
                default:
                    break;
            }
            // Returning false also lets the Handler's own handleMessage run, which this plain
            // Handler does not override.
            return false;
        }
    });

    /**
     * 显示上次输入的账户密码
     */
    public void showLastLoginHistory() {
        try {
            // The stored record is split on the &#& separator, and the part count decides which
            // fields are set. For example, a&#&p sets account a and password p, while uid and
            // token stay empty.
            String[] infos = PreferenceUtils.getLastUserLogin(getContext()).split("&#&");
            if (infos.length == 4) {
                lastAccount = infos[0];
                lastPass = infos[1];
                lastUid = infos[2];
                lastToken = infos[3];
            } else if (infos.length == 3) {
                lastAccount = infos[0];
                lastPass = infos[1];
                lastUid = infos[2];
            } else if (infos.length == 2) {
                lastAccount = infos[0];
                lastPass = infos[1];
            } else if (infos.length == 1) {
                lastAccount = infos[0];
            }
            // Skips an empty account and the literal text null. The assignment inside the call
            // also sets mCurrentAccount, so the comparison with lastAccount at login matches.
            if (!"".equals(lastAccount) && !"null".equals(lastAccount)) {
                mEditAccount.setText(AccountMaskUtils.maskAccount(mCurrentAccount = lastAccount));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 删除上次登录历史
     */
    private void delLastLoginHistory(String account) {
        // Clears the whole stored record only when its first part, the account, equals the removed
        // account. A different last account is left as it is.
        String lastUser = PreferenceUtils.getLastUserLogin(getContext());
        String[] arrLastUser;
        if (!TextUtils.isEmpty(lastUser)) {
            arrLastUser = lastUser.split("&#&");
            if (arrLastUser != null && arrLastUser.length > 0) {
                if (TextUtils.equals(account, arrLastUser[0])) {
                    PreferenceUtils.setLastUserLogin(BaseAnchorImpl.sAppContext, "");
                }
            }
        }
    }


    @Override
    public void updataViewHolder(Message msg) {

    }
}
