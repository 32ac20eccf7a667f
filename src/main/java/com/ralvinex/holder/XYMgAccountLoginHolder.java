/*
 * Runs an account-and-password login screen: it inflates its layout into a parent, fills the
 * account and password fields from the last saved login or from a dropdown of saved accounts, and
 * on the login button checks network, inputs and the agreement tick before calling
 * AccountApi.loginByAccount with itself as callback. Network results come back through onSuccess,
 * which either saves the login or merges usernames returned for this device into sdAccountBean,
 * saves them and refreshes the dropdown. When the dropdown starts empty, accounts are read through
 * AccountFileUtils, and the callback posts EQUIP to uiHandler, which starts the device-username
 * request. fillViewHolder must run first, because initUI and every later method read views from
 * mMyView.
 */
package com.ralvinex.holder;

import app.sign.AccountApi;

import app.ui.adapter.AccountListAdapter;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.text.InputType;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AutoCompleteTextView;
import android.widget.EditText;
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
import com.ralvinex.utils.YpfUtils;
import com.ralvinex.utils.ToastUtils;
import com.xy.xypay.utils.SdkTtClient;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 *
 * 登录界面
 */
public class XYMgAccountLoginHolder extends XYLayoutHolder implements
        View.OnClickListener {

    /**
     * Set to this holder in initUI and handed to getUsernameByEquip from uiHandler, so that
     * response also lands in onSuccess.
     */
    AsyncHttpCallBack callBack;

    /**
     * True while the password field shows plain text; the eye icon click flips it together with
     * the input type.
     */
    private boolean isVisible = false;
    /**
     * Tracks whether the account dropdown is open, so the drop icon and the adapter's updateDrop
     * can toggle it; it is also reset to false after an item is picked or an UPDATE is queued.
     */
    private boolean mIsShowDropDown = false;
    /**
     * Message code that copies an AccountBean from msg.obj into the fields.
     */
    private final static int UPDATE = 100;
    /**
     * Message code that starts the server lookup of usernames for this device.
     */
    private final static int EQUIP = 200;
    /**
     * Passed unchanged on every setAccounts call to the adapter.
     */
    private final static int SHOW_LIST_ITEM_POS = 1;
    /**
     * 用户名
     */
    private AutoCompleteTextView mAccount;
    /**
     * 密码
     */
    private EditText mPwd;
    private TextView mRegisterTv;
    private ImageView mQuickRegIv;
    private ImageView mImageEye;
    private ImageView mCheckXieyi;

    private AccountListAdapter mArrayAdapteruser;
    private ImageView mImgDrop;
    /**
     * Unmasked account used for login; the text field may show a masked form of it, so this value,
     * not the field text, is sent to the server.
     */
    private String mCurrentAccount;
    /**
     * Password captured at the login click, kept so the EVENT_LOGIN success branch can save the
     * same value that was sent.
     */
    private String pwd;

    /**
     * Agreement tick state; it starts false, so login is refused until the user ticks the
     * checkbox.
     */
    private boolean check = false;

    /**
     * Accounts read from the account file, later extended with usernames returned by the server
     * before all of them are saved.
     */
    private List<AccountBean> sdAccountBean = new ArrayList<AccountBean>();

    public XYMgAccountLoginHolder(Context context) {
        super(context);
    }

    /**
     * The last-login record is a "&#&"-separated string whose first part is the account; it is
     * cleared only when that part equals name. Example: record "abc&#&pw" with name "abc" is
     * cleared, with name "xyz" it is kept.
     */
    private void delLastLoginHistory(String name) {
        String lastRecord = PreferenceUtils
                .getLastUserLogin(getContext());
        if (!TextUtils.isEmpty(lastRecord)) {
            String[] infos = lastRecord.split("&#&");
            if (infos != null && infos.length > 0
                    && TextUtils.equals(name, infos[0])) {
                PreferenceUtils
                        .setLastUserLogin(BaseAnchorImpl.sAppContext, "");
            }
        }
    }

    @Override
    public void fillViewHolder(ViewGroup parent) {
        mParentView = parent;
        // Inflated with a null root, so the layout params given to addView below decide its size:
        // content width, parent height.
        mMyView = mInflater.inflate(ResourceUtils.getResourceId(getContext(), "layout", "xy_mg_account_login"), null);


        ViewGroup.LayoutParams switchParams = new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.MATCH_PARENT);
        mParentView.addView(mMyView, switchParams);
        initUI();
    }

    @Override
    protected void initUI() {
        callBack = this;
        mMyView.findViewById(ResourceUtils.getResourceId(getContext(), "id", "iv_back")).setOnClickListener(this);
        mRegisterTv = (TextView) mMyView
                .findViewById(ResourceUtils.getResourceId(getContext(),
                        "id", "register_tv"));
        mQuickRegIv = (ImageView) mMyView
                .findViewById(ResourceUtils.getResourceId(getContext(),
                        "id", "mg_reg_icon_iv"));


        mRegisterTv.setOnClickListener(this);
        // getAccountOpen decides the link's role: 0 shows a register label and icon, any other
        // value a phone-login label and icon; onClick tests the same value to pick which event to
        // post.
        if (PreferenceUtils
                .getAccountOpen(getContext()) == 0) {
            mRegisterTv.setText("立即注册");
            mQuickRegIv.setImageResource(ResourceUtils.getResourceId(getContext(), "drawable", "mg_quick_register"));
        } else {
            mRegisterTv.setText("手机号登录");
            mQuickRegIv.setImageResource(ResourceUtils.getResourceId(getContext(), "drawable", "mg_phone_reg"));
        }

        mMyView.findViewById(ResourceUtils.getResourceId(getContext(), "id", "find_pwd_tv")).setOnClickListener(this);
        mImageEye = (ImageView) mMyView.findViewById(ResourceUtils.getResourceId(getContext(), "id", "hide_show_pwd_iv"));

        mAccount = (AutoCompleteTextView) mMyView.findViewById(ResourceUtils
                .getResourceId(getContext(), "id", "xy_reg_account_et"));
        mPwd = (EditText) mMyView.findViewById(ResourceUtils.getResourceId(
                getContext(), "id", "xy_reg_pwd_et"));

        mMyView.findViewById(ResourceUtils.getResourceId(getContext(), "id", "reg_next_tv"))
                .setOnClickListener(this);

        mCheckXieyi=(ImageView)mMyView.findViewById(ResourceUtils.getResourceId(getContext(),"id","onekeyregin_holder_check_xieyi_iv"));
        mCheckXieyi.setOnClickListener(this);
        mMyView.findViewById(ResourceUtils.getResourceId(getContext(),"id","onekeyregin_holder_xieyi_tv"))
                .setOnClickListener(this);
        mMyView.findViewById(ResourceUtils.getResourceId(getContext(),"id","onekeyregin_holder_yinsi_tv"))
                .setOnClickListener(this);

        mImageEye.setOnClickListener(this);
        mImgDrop = (ImageView) mMyView.findViewById(ResourceUtils.getResourceId(
                getContext(), "id", "login_holder_drop_iv"));
        mImgDrop.setOnClickListener(this);
        // Runs before the adapter exists, so the fields show the last login even if no saved
        // accounts are listed.
        showLastLoginHistory();
        mArrayAdapteruser = new AccountListAdapter(getContext(),
                new AccountListAdapter.OnAccountActionListener() {
                    @Override
                    public void updateDrop() {
                        // Same toggle as the drop icon click; closing also reloads the names from
                        // mUsrMgr into the adapter.
                        if (mIsShowDropDown) {
                            mArrayAdapteruser.setAccounts(mUsrMgr.getAccountNames(), SHOW_LIST_ITEM_POS);
                            mAccount.dismissDropDown();
                            mImgDrop.setImageDrawable(getContext().getResources().getDrawable(ResourceUtils.getResourceId(
                                    getContext(), "drawable", "com_xy_xylogin_dropdown")));
                            mIsShowDropDown = false;
                        } else {
                            mAccount.showDropDown();
                            mImgDrop.setImageDrawable(getContext().getResources().getDrawable(ResourceUtils.getResourceId(
                                    getContext(), "drawable", "com_xy_xylogin_dropup")));
                            mIsShowDropDown = true;
                        }
                    }

                    @Override
                    public void OnCbClearCurAccount(String account) {
                        // Removing an account from the list wipes the fields only if it is the one
                        // currently in use, but the matching last-login record is checked and
                        // dropped in every case.
                        if (TextUtils.equals(mCurrentAccount, account)) {
                            mCurrentAccount = "";
                            mAccount.setText("");
                            mPwd.setText("");
                        }
                        delLastLoginHistory(account);
                    }
                });

        mArrayAdapteruser.setAccounts(mUsrMgr.getAccountNames(), SHOW_LIST_ITEM_POS);
        mAccount.setAdapter(mArrayAdapteruser);
        mAccount.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position,
                                    long id) {
                // The clicked position indexes AccountApi's name list, and that name is the key
                // into the accounts map for the full bean; the field gets the masked account while
                // mCurrentAccount keeps the full one.
                List<String> name = AccountApi.getInstance()
                        .getAccountNames();
                Map<String, AccountBean> accounts = AccountApi
                        .getInstance().getAccounts();
                String curAccount = accounts.get(name.get(position)).getAccount();
                mCurrentAccount = curAccount;
                mAccount.setText(AccountMaskUtils.maskAccount(curAccount));
                mPwd.setText(accounts.get(name.get(position)).getPassword());
                mAccount.setSelection(curAccount.length());
                mImgDrop.setImageDrawable(getContext().getResources().getDrawable(
                        ResourceUtils.getResourceId(getContext(), "drawable",
                                "com_xy_xylogin_dropdown")));
                mIsShowDropDown = false;

            }
        });

        // Only when no saved account is listed is the account file read; a non-empty result
        // replaces sdAccountBean, and EQUIP is posted in every case so the server lookup runs even
        // with no file accounts.
        if (mArrayAdapteruser.getCount() == 0) {
            AccountFileUtils.getAccounts(new AccountFileUtils.AccountsCallback() {

                @Override
                public void callback(List<AccountBean> sdAccountBeans) {
                    if (sdAccountBeans.size() > 0) {
                        sdAccountBean = sdAccountBeans;
                    }
                    Message m = new Message();
                    m.what = EQUIP;
                    m.obj = null;
                    uiHandler.sendMessage(m);
                }

            });
        }
        // Shows or hides the new-version badge next to the privacy link; clicking that link hides
        // it again.
        if(PreferenceUtils.checkClickNewBtnVis(getContext())){
            mMyView.findViewById(ResourceUtils.getResourceId(getContext(), "id", "tv_private_version_new")).setVisibility(View.VISIBLE);

        }else {
            mMyView.findViewById(ResourceUtils.getResourceId(getContext(), "id", "tv_private_version_new")).setVisibility(View.GONE);
        }

    }

    /**
     * Sets the account from outside this screen, showing it masked and clearing any password left
     * from a different account.
     */
    public void updateAccount(String account) {
        mCurrentAccount = account;
        mAccount.setText(AccountMaskUtils.maskAccount(account));
        mPwd.setText("");

    }

    @Override
    public void onClick(View v) {
        final int id = v.getId();
        // Each branch resolves a view id by resource name and compares it with the clicked id,
        // checked in this order.
        if (id == ResourceUtils.getResourceId(getContext(), "id", "register_tv")) {
            if (PreferenceUtils
                    .getAccountOpen(getContext()) == 0) {
                EventBus.getDefault().post(Event.CreateEvent(EventEnum.EVENT_MG_REGISTER));
            } else {

                Event event = Event.CreateEvent(EventEnum.VIEW_PHONE_REGIN);
                event.params.put("state", "accout_login");
                EventBus.getDefault().post(event);
            }


        } else if (id == ResourceUtils.getResourceId(getContext(), "id", "reg_next_tv")) {

            // Login checks run in order: network, typed text, resolved account, password,
            // agreement tick; the first failure shows a toast and stops.
            if (!NetworkUtils.isNetworkAvailable(getContext())) {
                ToastUtils.showLongToast(getContext(), "请先连接网络");
                return;
            }

            String typedAccount = mAccount.getText().toString().trim();
            if (TextUtils.isEmpty(typedAccount)) {
                ToastUtils.showLongToast(getContext(), "请输入账号");
                return;
            }
            // a masked account (containing '*') keeps the stored full account
            if (!typedAccount.contains("*")) {
                mCurrentAccount = typedAccount;
            }
            pwd = mPwd.getText().toString().trim();
            // Catches masked text with no stored account behind it. Example: field shows "ab***cd"
            // while mCurrentAccount is empty, so "请输入账号" is shown.
            if (TextUtils.isEmpty(mCurrentAccount)) {
                ToastUtils.showLongToast(getContext(), "请输入账号");
                return;
            }
            if (TextUtils.isEmpty(pwd)) {
                ToastUtils.showLongToast(getContext(), "请输入密码");
                return;
            }
            if(!check){
                ToastUtils.showLongToast(getContext(), "请勾选MG游戏用户协议");
                return;
            }

            // This holder is the callback; the result arrives in onSuccess under EVENT_LOGIN,
            // using mCurrentAccount and pwd as set here.
            AccountApi.getInstance().loginByAccount(this,
                    mCurrentAccount, pwd);
        } else if (id == ResourceUtils.getResourceId(getContext(), "id", "iv_back")) {
            EventBus.getDefault().post(Event.CreateEvent(EventEnum.EVENT_OTHER_WAY));
        } else if (id == ResourceUtils.getResourceId(getContext(), "id", "find_pwd_tv")) {//忘记密码
            Event event = Event.CreateEvent(EventEnum.VIEW_FIND_PWD_GET_CODE);
            event.params.put("state", "2");
            EventBus.getDefault().post(event);
        } else if (id == ResourceUtils.getResourceId(getContext(), "id", "hide_show_pwd_iv")) {//显示隐藏密码
            // Switches between hidden and visible password input types and swaps the eye icon to
            // match isVisible.
            if (isVisible) {
                isVisible = false;
                mImageEye.setBackgroundResource(ResourceUtils.getResourceId(getContext(), "drawable", "mg_login_eye_close"));
                mPwd.setInputType(InputType.TYPE_TEXT_VARIATION_PASSWORD | InputType.TYPE_CLASS_TEXT);
            } else {
                isVisible = true;
                mImageEye.setBackgroundResource(ResourceUtils.getResourceId(getContext(), "drawable", "mg_login_eye_open"));
                mPwd.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);

            }
        } else if (id == ResourceUtils.getResourceId(getContext(), "id", "login_holder_drop_iv")) {
            // Same open/close toggle as the adapter's updateDrop, driven here by the drop icon.
            if (mIsShowDropDown) {
                mArrayAdapteruser.setAccounts(mUsrMgr.getAccountNames(), SHOW_LIST_ITEM_POS);
                mAccount.dismissDropDown();
                mImgDrop.setImageDrawable(getContext().getResources().getDrawable(
                        ResourceUtils.getResourceId(getContext(), "drawable",
                                "com_xy_xylogin_dropdown")));
                mIsShowDropDown = false;
            } else {
                mAccount.showDropDown();
                mImgDrop.setImageDrawable(getContext().getResources().getDrawable(
                        ResourceUtils.getResourceId(getContext(), "drawable",
                                "com_xy_xylogin_dropup")));
                mIsShowDropDown = true;
            }
        }else if(v.getId()==ResourceUtils.getResourceId(getContext(),"id","onekeyregin_holder_check_xieyi_iv")){
            // Flips the agreement tick and its icon; the login branch reads check.
            if(check){
                check = false;
                mCheckXieyi.setImageResource(ResourceUtils.getResourceId(getContext(),"drawable","mg_register_protocol_unchecked"));
            }else{
                check = true;
                mCheckXieyi.setImageResource(ResourceUtils.getResourceId(getContext(),"drawable","mg_register_protocol_checked"));

            }
        }else if(v.getId()==ResourceUtils.getResourceId(getContext(),"id","onekeyregin_holder_xieyi_tv")) {
            // The user agreement page is opened only when the network is available; the privacy
            // link below makes no such check.
            if (!NetworkUtils.isNetworkAvailable(getContext())) {
                ToastUtils.showLongToast(getContext(), "请先连接网络");
                return;
            }
            ProtocolActivity.start(getContext(), AccountApi.getInstance().getProtocolUrl());
        }else if(v.getId()==ResourceUtils.getResourceId(getContext(),"id","onekeyregin_holder_yinsi_tv")){
            // Hides the new badge and records the current privacy version before opening the
            // privacy page.
            mMyView.findViewById(ResourceUtils.getResourceId(getContext(),"id","tv_private_version_new")).setVisibility(View.GONE);

            PreferenceUtils.setPrivateVersionVis(getContext(),PreferenceUtils.getPrivateVersion(getContext()));
            ProtocolActivity.start(getContext(), AccountApi.getInstance().getPrivacyUrl());
        }
    }

    @Override
    public void onSuccess(NetWorkAction action, ResultBean result) {
        switch (action) {

            case EVENT_LOGIN:
                // Ret 0 saves the login with the password and full account captured at the click,
                // then requests resource info and passes the stored uid to SdkTtClient.
                if (result.getRet() == 0) {
                    AccountApi.getInstance().saveLoginInfoWithName(result, pwd, mCurrentAccount);
                    AccountApi.getInstance().requestResourceInfo(getContext());
                    SdkTtClient.setLogin(PreferenceUtils
                            .getUid(BaseAnchorImpl.sAppContext));
                } else if(result.getRet()==1000000) {

                    // This branch casts the context to Activity and finishes it, so it needs the
                    // holder to live in an Activity; the server message is passed on with code
                    // 1002.
                    YpfUtils.dismissProgress();
                    ((Activity) getContext()).finish();
                    ActionHelper.notifyLogin(getContext(), 1002, result.getMsg());

                }else{

                    // Any other ret shows the server message as a toast; the empty-string prefix
                    // turns a null message into text instead of failing.
                    ToastUtils.showLongToast(getContext(), "" + result.getMsg());
                }
                break;
            // Merges the server usernames into sdAccountBean, skipping any already present by
            // account. Example: file holds [a], server returns [a, b], so the list becomes [a, b]
            // with b a new bean built from empty strings and the username.
            case EVENT_GET_UNAME_BY_EQUIP:
                if (result.getRet() == 0) {
                    try {
                        JSONArray array = new JSONArray(result.getData().toString());
                        for (int i = 0; i < array.length(); i++) {
                            JSONObject object = (JSONObject) array.get(i);
                            boolean contained = false;
                            for (int j = 0; j < sdAccountBean.size(); j++) {
                                if (sdAccountBean.get(j).getAccount().equals(object.getString("username"))) {
                                    contained = true;
                                    break;
                                }
                            }
                            if (!contained) {
                                AccountBean accountBean = new AccountBean("", "", "", "", object.getString("username"));
                                sdAccountBean.add(accountBean);
                            }
                        }

                    } catch (JSONException e1) {
                    }
                }
                // Runs whether or not the lookup succeeded, so file accounts are saved even on a
                // failed lookup; only the first bean is posted as UPDATE to fill the fields, every
                // bean is saved, and the adapter is reloaded from AccountApi's names.
                try {
                    for (int i = 0; i < sdAccountBean.size(); i++) {
                        AccountBean accountBean = sdAccountBean.get(i);
                        if (i == 0) {
                            Message m = new Message();
                            m.what = UPDATE;
                            m.obj = accountBean;
                            uiHandler.sendMessage(m);
                            mIsShowDropDown = false;
                        }
                        AccountApi.getInstance().saveAccount(accountBean);
                    }
                    List<String> name = AccountApi.getInstance()
                            .getAccountNames();
                    mArrayAdapteruser.setAccounts(name, SHOW_LIST_ITEM_POS);

                } catch (Exception e) {
                }
                break;
            default:
                break;
        }


    }

    /**
     * Splits the last-login record on "&#&"; with two to four parts the first two are account and
     * password, with one part only the account is set, and with more than four nothing is filled.
     * Example: "u1&#&p1&#&x" gives account u1 and password p1.
     */
    public void showLastLoginHistory() {
        try {
            String lastRecord = PreferenceUtils
                    .getLastUserLogin(getContext());
            String[] infos = lastRecord.split("&#&");
            String account = "";
            String password = "";
            if (infos.length == 4) {
                account = infos[0];
                password = infos[1];
            } else if (infos.length == 3) {
                account = infos[0];
                password = infos[1];
            } else if (infos.length == 2) {
                account = infos[0];
                password = infos[1];
            } else if (infos.length == 1) {
                account = infos[0];
            }

            if (!TextUtils.isEmpty(account)) {
                mCurrentAccount = account;
                // The field shows the masked account while mCurrentAccount keeps the full value
                // used for login.
                mAccount.setText(AccountMaskUtils.maskAccount(account));

            }
            if (!TextUtils.isEmpty(password)) {
                mPwd.setText(password);
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void updataViewHolder(Message msg) {
    }

    /**
     * Created at field initialisation without a Looper argument, so it handles messages on the
     * looper of the thread that builds this holder; returning false lets Handler's own
     * handleMessage run afterwards.
     */
    public Handler uiHandler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            switch (msg.what) {
                case UPDATE:
                    try {
                        AccountBean accountBean = (AccountBean) msg.obj;
                        // Fills both fields from the posted bean and closes the dropdown; a bad or
                        // missing bean is caught and ignored.
                        mCurrentAccount = accountBean.getAccount();
                        mAccount.setText(AccountMaskUtils.maskAccount(accountBean.getAccount()));

                        mPwd.setText(accountBean.getPassword());

                        mAccount.dismissDropDown();

                    } catch (Exception e) {
                    }


                    break;
                case EQUIP:
                    // The device-username request needs the network; without it only a toast is
                    // shown and the dropdown stays as it is.
                    if (!NetworkUtils.isNetworkAvailable(getContext())) {
                        ToastUtils.showLongToast(getContext(), "请先连接网络");
                    } else {

                        AccountApi.getInstance().getUsernameByEquip(
                                callBack);

                    }
                    break;
                default:
                    break;
            }
            return false;
        }


    });
}
