/*
 * Wraps the SDK's account-server calls. A request method names a NetWorkAction and its key/value
 * pairs, and the private post adds the stored appid, did, uid and token, signs the map through
 * buildSignedParams and posts it to the host that hostOf picks. Login answers go through
 * saveLoginInfoWithName into PreferenceUtils and the saved-account list. requestResourceInfo then
 * stores the server switches and hands the result to IdCardDialog. handleLoginSuccess starts the
 * heartbeat, whose refused beats open AntiIndulgenceDialog. Every request and preference read uses
 * context(), that is BaseAnchorImpl.sAppContext, so that field must be set before any of them run.
 */
package app.sign;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.text.TextUtils;

import com.luy.event.util.ActivityStack;
import com.ralvinex.bean.AccountBean;
import com.ralvinex.bean.ResultBean;
import com.ralvinex.dialog.AntiIndulgenceDialog;
import com.ralvinex.dialog.IdCardDialog;
import com.ralvinex.net.AsyncHttpCallBack;
import com.ralvinex.net.Constant;
import com.ralvinex.net.JsonHelper;
import com.ralvinex.net.NetWorkAction;
import com.ralvinex.net.XYHttpUtils;
import com.ralvinex.utils.AccountFileUtils;
import com.ralvinex.utils.ActionHelper;
import com.ralvinex.utils.BaseAnchorImpl;
import com.ralvinex.utils.HeartbeatTimer;
import com.ralvinex.utils.MapSerializer;
import com.ralvinex.utils.PreferenceUtils;
import com.ralvinex.utils.sign.Md5Utils;
import com.xy.xypay.bean.GameEventData;
import com.xy.xypay.utils.XYPaySDK;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * 账号接口：每个请求经 XYHttpUtils 发往账号服务器，参数由 BaseSigner 签名；登录结果写入各界面读取的偏好，
 * 并保存登录过的账号（偏好 userlist 与 AccountFileUtils 的账号文件）。
 */
public class AccountApi extends BaseSigner {

    /** Set by the loading screen when the player switches account while a session check is pending. */
    public static boolean loginInProgress = false;

    private static AccountApi instance;

    /** For report requests whose answer nobody reads. */
    private static final AsyncHttpCallBack<ResultBean> IGNORE = new AsyncHttpCallBack<ResultBean>() {
        @Override
        public void onSuccess(NetWorkAction action, ResultBean resultBean) {
        }
    };

    /**
     * Creates the one instance on first use; synchronized so two threads calling at once still
     * share a single object.
     */
    public static synchronized AccountApi getInstance() {
        if (instance == null) {
            instance = new AccountApi();
        }
        return instance;
    }

    /**
     * Always the stored application context, never a caller's, so methods that take a Context
     * argument still read and write preferences through this one.
     */
    private Context context() {
        return BaseAnchorImpl.sAppContext;
    }

    public void init(Application app, Activity activity) {
        // Keeps a context already set, so a second init call never replaces the first.
        if (BaseAnchorImpl.sAppContext == null) {
            BaseAnchorImpl.sAppContext = app.getApplicationContext();
        }
    }

    /** Signs the parameters, with the app, device and session ones every request carries, and posts them. */
    private void post(AsyncHttpCallBack<?> callback, NetWorkAction action, boolean showProgress, String... keyValues) {
        Context context = context();
        // A fresh map per request, so pairs from one call never leak into the next.
        Map<String, String> params = new HashMap<String, String>();
        // The common values are read again on every request, so a login that just stored a new uid
        // and token is used by the very next call.
        params.put("appid", PreferenceUtils.getAppid(context));
        params.put("did", PreferenceUtils.getDid(context));
        params.put("uid", PreferenceUtils.getUid(context));
        params.put("token", PreferenceUtils.getToken(context));
        // Reads keyValues as key, value pairs; with an odd count the last key is dropped, e.g.
        // ("phone", "p", "type") puts only phone=p.
        for (int i = 0; i + 1 < keyValues.length; i += 2) {
            // A null value is sent as an empty string. A key that is also a common one replaces
            // the stored value, because the pairs are put after the common values.
            params.put(keyValues[i], keyValues[i + 1] == null ? "" : keyValues[i + 1]);
        }
        // The unchecked cast lets one helper serve callbacks of any result type.
        new XYHttpUtils<Object>((AsyncHttpCallBack<Object>) callback, action)
                .doPostRequest(hostOf(action), buildSignedParams(params), showProgress);
    }

    /**
     * A call such as post(cb, action, false) binds to the boolean overload, so that false sets
     * showProgress and is not read as a key.
     */
    private void post(AsyncHttpCallBack<?> callback, NetWorkAction action, String... keyValues) {
        post(callback, action, true, keyValues);
    }

    /**
     * Sends without a progress display and drops the answer through IGNORE.
     */
    private void report(NetWorkAction action, String... keyValues) {
        post(IGNORE, action, false, keyValues);
    }

    // ---- login and registration ----

    public void checkLogin(AsyncHttpCallBack<ResultBean> callback) {
        post(callback, NetWorkAction.EVENT_CHECK_LOGIN);
    }

    public void getUsernameByEquip(AsyncHttpCallBack callback) {
        post(callback, NetWorkAction.EVENT_GET_UNAME_BY_EQUIP);
    }

    /**
     * The uid and token given here replace the stored session values in the signed map, e.g. a
     * saved account's token is sent instead of the current one.
     */
    public void accountLogin(AsyncHttpCallBack<ResultBean> callback, String account, String pwd, String uid, String token) {
        post(callback, NetWorkAction.EVENT_ACCOUNT_LOGIN, "username", account, "password", pwd, "uid", uid, "token", token);
    }

    public void loginByAccount(AsyncHttpCallBack<ResultBean> callback, String account, String pwd) {
        post(callback, NetWorkAction.EVENT_LOGIN, "username", account, "password", pwd);
    }

    /**
     * Uses the same action as registerByPassword and differs from it only in also sending a
     * username.
     */
    public void registerByAccount(AsyncHttpCallBack<ResultBean> callback, String account, String pwd) {
        post(callback, NetWorkAction.EVENT_PWD_REG, "username", account, "password", pwd);
    }

    /** Quick registration: the server picks the account name. */
    public void registerByPassword(AsyncHttpCallBack<ResultBean> callback, String pwd) {
        post(callback, NetWorkAction.EVENT_PWD_REG, "password", pwd);
    }

    public void getRandomLogin(AsyncHttpCallBack<ResultBean> callback) {
        post(callback, NetWorkAction.EVENT_GET_RANDOM_LOGIN);
    }

    public void sendLoginSmsCode(Context context, AsyncHttpCallBack<ResultBean> callback, String phone) {
        post(callback, NetWorkAction.EVENT_NEW_MOB_LOGIN_CODE, "phone", phone);
    }

    /** Logs the phone in, registering it with the password first when it is new. */
    public void registerByMobile(Context context, AsyncHttpCallBack<ResultBean> callback, String phone, String code, String pwd) {
        post(callback, NetWorkAction.EVENT_MOB_LOGIN_REG, "phone", phone, "code", code, "password", pwd);
    }

    /**
     * Shares EVENT_GET_MOB_CODE with getMobRegCode and findMobileGetCode; the three differ only in
     * the type value: login, reg or find.
     */
    public void getMobLoginCode(AsyncHttpCallBack<ResultBean> callback, String phone) {
        post(callback, NetWorkAction.EVENT_GET_MOB_CODE, "phone", phone, "type", "login");
    }

    public void getMobRegCode(AsyncHttpCallBack<ResultBean> callback, String phone) {
        post(callback, NetWorkAction.EVENT_GET_MOB_CODE, "phone", phone, "type", "reg");
    }

    public void loginByMobile(AsyncHttpCallBack<ResultBean> callback, String phone, String code) {
        post(callback, NetWorkAction.EVENT_MOB_LOGIN, "phone", phone, "code", code);
    }

    public void newMobRegister(AsyncHttpCallBack<ResultBean> callback, String phone, String pwd, String code) {
        post(callback, NetWorkAction.EVENT_NEW_MOB_REG, "phone", phone, "password", pwd, "code", code);
    }

    public void findPwdGetCode(AsyncHttpCallBack<ResultBean> callback, String phone) {
        post(callback, NetWorkAction.EVENT_FIND_PWD_GET_CODE, "phone", phone);
    }

    public void checkPwdCode(AsyncHttpCallBack<ResultBean> callback, String phone, String code) {
        post(callback, NetWorkAction.EVENT_CHECK_PWD_CODE, "phone", phone, "code", code);
    }

    public void resetPwdByMobile(AsyncHttpCallBack<ResultBean> callback, String phone, String code, String newPwd) {
        post(callback, NetWorkAction.EVENT_FIND_PWD_RESET, "phone", phone, "code", code, "password", newPwd);
    }

    public void findMobileGetCode(AsyncHttpCallBack<ResultBean> callback, String phone) {
        post(callback, NetWorkAction.EVENT_FIND_MOBILE_GET_CODE, "phone", phone, "type", "find");
    }

    public void findPwdByMobile(AsyncHttpCallBack<ResultBean> callback, String phone, String code, String newPwd) {
        post(callback, NetWorkAction.EVENT_FIND_PWD_BY_MOBILE, "phone", phone, "code", code, "password", newPwd);
    }

    // ---- the signed-in account ----

    public void fetchAccountInfo(AsyncHttpCallBack<ResultBean> callback) {
        post(callback, NetWorkAction.EVENT_GET_ACCOUNT_INFO);
    }

    /** The bound phone is part of the account info. */
    public void queryBindPhone(AsyncHttpCallBack<ResultBean> callback) {
        // Same action as fetchAccountInfo, but with no progress display.
        post(callback, NetWorkAction.EVENT_GET_ACCOUNT_INFO, false);
    }

    /** Refreshes the stored age and adult state from the account info. */
    public void fetchAdultInfo() {
        post(new AsyncHttpCallBack<ResultBean>() {
            @Override
            public void onSuccess(NetWorkAction action, ResultBean result) {
                // A non-zero ret leaves the stored age and adult state unchanged.
                if (result.getRet() == 0) {
                    // The data object is turned into text for JsonHelper; null data becomes the
                    // string "null".
                    saveRealNameState(String.valueOf(result.getData()));
                }
            }
        }, NetWorkAction.EVENT_GET_ACCOUNT_INFO, false);
    }

    public void changeNick(AsyncHttpCallBack<ResultBean> callback, String nick) {
        post(callback, NetWorkAction.EVENT_CHANGE_NICK, "nick", nick);
    }

    public void changePassword(AsyncHttpCallBack<ResultBean> callback, String oldPwd, String newPwd, String confirmPwd) {
        post(callback, NetWorkAction.EVENT_CHANGE_PWD, "old_password", oldPwd, "password", newPwd, "repassword", confirmPwd);
    }

    public void bindMobileGetCode(AsyncHttpCallBack<ResultBean> callback, String phone) {
        post(callback, NetWorkAction.EVENT_BOUND_MOBILE_GET_CODE, "phone", phone);
    }

    public void bindMobile(AsyncHttpCallBack<ResultBean> callback, String phone, String code) {
        post(callback, NetWorkAction.EVENT_BOUND_MOBILE, "phone", phone, "code", code);
    }

    public void bindIdCard(AsyncHttpCallBack<ResultBean> callback, String realName, String idCard) {
        post(callback, NetWorkAction.EVENT_BIND_IDCARD, "real_name", realName, "id_card", idCard);
    }

    /** Cancels the account on the server. */
    public void logout(AsyncHttpCallBack<ResultBean> callback) {
        post(callback, NetWorkAction.EVENT_LOG_OUT);
    }

    public void getForumUrl(AsyncHttpCallBack<ResultBean> callback) {
        post(callback, NetWorkAction.EVENT_GET_FORUM_URL);
    }

    public void getForumStatus(AsyncHttpCallBack<ResultBean> callback) {
        post(callback, NetWorkAction.EVENT_GET_FORUM_STATUS, false);
    }

    public void getGiftList(AsyncHttpCallBack<ResultBean> callback) {
        post(callback, NetWorkAction.EVENT_GET_GIFT_LIST);
    }

    public void doGetGift(AsyncHttpCallBack<ResultBean> callback, String cid) {
        post(callback, NetWorkAction.EVENT_DO_GET_GIFT, "cid", cid);
    }

    public void getH5GameUrl(AsyncHttpCallBack<ResultBean> callback, String serverId, String roleId) {
        post(callback, NetWorkAction.EVENT_GET_H5_URL, "server_id", serverId, "role_id", roleId);
    }

    /** The server time, answered as a raw {"time": ...} body. */
    public void getTimestamp(AsyncHttpCallBack<String> callback) {
        // Built without post: it carries only appid, is not signed and is sent as a GET to the
        // account host.
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("appid", PreferenceUtils.getAppid(context()));
        new XYHttpUtils<String>(callback, NetWorkAction.EVENT_DO_GET_TIMESTAMP)
                .doGetRequest(Constant.getHostUrl(), params);
    }

    /** The customer-service page of the signed-in player, signed with the server time. */
    public String buildGameParams(String time) {
        Context context = context();
        // For example, query "appid=A&time=T&uid=U&username=N" gives sign = md5(query + token),
        // and the result is ONLINE_HOSTS + "/?" + query + "&sign=" + that digest.
        String query = "appid=" + PreferenceUtils.getAppid(context) + "&time=" + time
                + "&uid=" + PreferenceUtils.getUid(context) + "&username=" + PreferenceUtils.getUserName(context);
        return Constant.ONLINE_HOSTS + "/?" + query + "&sign=" + Md5Utils.md5(query + PreferenceUtils.getToken(context));
    }

    // ---- reports ----

    public void sendUpgrade() {
        report(NetWorkAction.EVENT_SEND_DUPGRADE);
    }

    public void roleLogin(String roleId, String roleName, String serverId, String balance, String vip) {
        // The gift screens claim for this role on this server.
        PreferenceUtils.setRole_id(context(), roleId);
        PreferenceUtils.setSid(context(), serverId);
        report(NetWorkAction.EVENT_SEND_ROLELOGIN, "role_id", roleId, "role_name", roleName, "server_id", serverId,
                "balance", balance, "vip", vip);
    }

    public void createRole(String roleId, String roleName, String serverId) {
        report(NetWorkAction.EVENT_SEND_CREATE, "role_id", roleId, "role_name", roleName, "server_id", serverId);
    }

    public void gameEventData(GameEventData data) {
        report(NetWorkAction.EVENT_GAME_EVENT_DATA, "data_type", data.data_type, "role_id", data.role_id,
                "server_id", data.server_id, "server_name", data.server_name, "level", data.level);
    }

    public void hotActivation(Context context, String type) {
        report(NetWorkAction.EVENT_SEND_HOTACTIVATION, "type", type);
    }

    public void sendFloatBallState(Context context, boolean isFloat) {
        // The flag goes to the server as "1" or "0".
        report(NetWorkAction.EVENT_SEND_FLOATBALL, "is_float", isFloat ? "1" : "0");
    }

    public void reportRealNameClose(Context context) {
        report(NetWorkAction.EVENT_SEND_REALNAMECLOSE);
    }

    public void sendClickEvent(AsyncHttpCallBack<ResultBean> callback, String id, String type) {
        // Goes through post rather than report, so the caller's callback hears the answer, but no
        // progress display is shown.
        post(callback, NetWorkAction.EVENT_POST_CLICK_EVENT, false, "id", id, "type", type);
    }

    // ---- pages ----

    private String page(String path) {
        // For example, "/inapi/protocol" gives host + "/inapi/protocol?appid=A". Since the query
        // is already open, callers append more values with "&".
        return Constant.getHostUrl() + path + "?appid=" + PreferenceUtils.getAppid(context());
    }

    public String getProtocolUrl() {
        return page("/inapi/protocol");
    }

    public String getPrivacyUrl() {
        return page("/inapi/privacy");
    }

    public String getPrivacySummaryUrl() {
        return page("/inapi/privacySummary");
    }

    public String getDataCollectionUrl() {
        return page("/inapi/dataCollection");
    }

    public String getThirdListUrl() {
        return page("/inapi/thirdList");
    }

    public String getWelfareUrl() {
        return page("/float/welfare") + "&uid=" + PreferenceUtils.getUid(context());
    }

    public String getFloatServiceUrl() {
        return page("/float/service") + "&uid=" + PreferenceUtils.getUid(context());
    }

    public String getGamesUrl() {
        return page("/float/games");
    }

    public String getPayLogUrl() {
        return page("/float/payLog") + "&uid=" + PreferenceUtils.getUid(context())
                + "&token=" + PreferenceUtils.getToken(context());
    }

    // ---- saved accounts ----

    /** The saved accounts by account name, in the order they were first saved. */
    public Map<String, AccountBean> getAccounts() {
        String stored = PreferenceUtils.getUserList(context());
        // An empty stored list gives an empty map without trying to parse.
        if (!TextUtils.isEmpty(stored)) {
            try {
                // The copy is a mutable map, which saveAccount and removeAccount change and write
                // back.
                return new LinkedHashMap<String, AccountBean>(MapSerializer.deserialize(stored));
            } catch (Exception e) {
                // A list that fails to parse is logged and read as empty, so the next saveAccount
                // stores only the new account.
                e.printStackTrace();
            }
        }
        return new LinkedHashMap<String, AccountBean>();
    }

    public List<String> getAccountNames() {
        return new ArrayList<String>(getAccounts().keySet());
    }

    public void saveAccount(AccountBean bean) {
        // A null bean or an empty account name is ignored, so no entry is ever kept under an empty
        // key.
        if (bean == null || TextUtils.isEmpty(bean.getAccount())) {
            return;
        }
        Map<String, AccountBean> accounts = getAccounts();
        // Putting an existing name replaces its bean but keeps its position in the LinkedHashMap.
        accounts.put(bean.getAccount(), bean);
        // storeAccounts logs and swallows serialization errors, so the account file below is
        // written even when the preference list is not.
        storeAccounts(accounts);
        AccountFileUtils.saveAccountToFile(bean);
    }

    public void removeAccount(String account) {
        Map<String, AccountBean> accounts = getAccounts();
        accounts.remove(account);
        storeAccounts(accounts);
        // Removing a name that is not saved still rewrites the unchanged list.
        AccountFileUtils.delAccounts(account);
    }

    private void storeAccounts(Map<String, AccountBean> accounts) {
        try {
            PreferenceUtils.setUserList(context(), MapSerializer.serialize(accounts));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /** After a password change: the saved account and the last-login record get the new password. */
    public void saveCurrentAccount(String pwd, String account) {
        if (TextUtils.isEmpty(account)) {
            return;
        }
        Context context = context();
        String uid = PreferenceUtils.getUid(context);
        String token = PreferenceUtils.getToken(context);
        saveAccount(new AccountBean(uid, PreferenceUtils.getPhone(context), pwd, token, account));
        // The separator in the prefix keeps account "bob" from matching a record of "bobby". A
        // match is rewritten with the same uid and token as the saved account.
        if (PreferenceUtils.getLastUserLogin(context).startsWith(account + "&#&")) {
            PreferenceUtils.setLastUserLogin(context, account + "&#&" + pwd + "&#&" + uid + "&#&" + token);
        }
    }

    /**
     * A login answer: the session (uid, token), the account's name and phone, the last-login record
     * "account&#&password&#&uid&#&token" and the saved account under the name the player used.
     */
    public void saveLoginInfoWithName(ResultBean result, String pwd, String account) {
        Context context = context();
        String data = String.valueOf(result.getData());
        String uid = JsonHelper.getJSONValueByKey(data, "uid");
        String token = JsonHelper.getJSONValueByKey(data, "token");
        String username = JsonHelper.getJSONValueByKey(data, "username");
        String phone = JsonHelper.getJSONValueByKey(data, "phone");
        // With no account name from the caller (e.g. a quick registration), the server's username
        // is used both as the saved key and in the last-login record.
        if (TextUtils.isEmpty(account)) {
            account = username;
        }
        // The display name prefers the server's username. For example, a phone login with account
        // "13800000000" and username "u123" shows u123 but is saved under 13800000000; with an
        // empty username both use the phone number.
        String name = TextUtils.isEmpty(username) ? account : username;
        PreferenceUtils.setUid(context, uid);
        PreferenceUtils.setToken(context, token);
        PreferenceUtils.setUserName(context, name);
        PreferenceUtils.setAccountName(context, name);
        PreferenceUtils.setNick(context, JsonHelper.getJSONValueByKey(data, "nick"));
        PreferenceUtils.setPhone(context, phone);
        PreferenceUtils.setLastUserLogin(context, account + "&#&" + pwd + "&#&" + uid + "&#&" + token);
        saveAccount(new AccountBean(uid, phone, pwd, token, account));
    }

    // ---- finishing a login ----

    /** Fetches the pay resource id and the server's switches, then finishes the login (after real name if asked). */
    public void requestResourceInfo(final Context context) {
        post(new AsyncHttpCallBack<ResultBean>() {
            @Override
            public void onSuccess(NetWorkAction action, ResultBean result) {
                // The switches are saved only for ret 0; a failed answer keeps the ones from an
                // earlier login.
                if (result.getRet() == 0) {
                    saveResourceInfo(String.valueOf(result.getData()));
                }
                // Runs whether or not ret is 0, and receives the whole result.
                new IdCardDialog.Builder(context, result).build().checkAndContinue();
            }
        }, NetWorkAction.EVENT_GET_RESOURCE_ID);
    }

    private void saveResourceInfo(String data) {
        Context context = context();
        PreferenceUtils.setResourceId(context, JsonHelper.getJSONValueByKey(data, "resource_id"));
        // Switches read with getInt are stored as numbers; the other values are stored as the
        // strings the answer holds.
        PreferenceUtils.setRealNamePayOpen(context, JsonHelper.getInt(data, "real_name_pay"));
        PreferenceUtils.setQuickLoginOpen(context, JsonHelper.getInt(data, "quick_login"));
        PreferenceUtils.setFloatOpen(context, JsonHelper.getInt(data, "float_open"));
        PreferenceUtils.setKefuSwitch(context, JsonHelper.getJSONValueByKey(data, "kefu_switch"));
        PreferenceUtils.setDownloadApp(context, JsonHelper.getJSONValueByKey(data, "download_mgbox"));
        PreferenceUtils.setDownloadUrl(context, JsonHelper.getJSONValueByKey(data, "download_url"));
        PreferenceUtils.setAccountRegOpen(context, JsonHelper.getInt(data, "account_reg"));
        PreferenceUtils.setBeatInterval(context, JsonHelper.getJSONValueByKey(data, "beat_interval"));
        PreferenceUtils.setPrivateVersion(context, JsonHelper.getInt(data, "private_version"));
        // The resource answer also carries is_id_card, is_adult and age, stored here as
        // fetchAdultInfo stores them.
        saveRealNameState(data);
    }

    private void saveRealNameState(String data) {
        Context context = context();
        PreferenceUtils.setIdCard(context, JsonHelper.getInt(data, "is_id_card"));
        PreferenceUtils.setAdult(context, JsonHelper.getJSONValueByKey(data, "is_adult"));
        PreferenceUtils.setUserAge(context, JsonHelper.getJSONValueByKey(data, "age"));
    }

    /** The player is logged in: the game hears 1001, the float ball shows and the login screen closes. */
    public void handleLoginSuccess(Context context, boolean forceExit) {
        // Clears the flag the loading screen sets when the account is switched during a pending
        // session check.
        loginInProgress = false;
        // startHeartbeat's listener checks this flag before every beat.
        BaseAnchorImpl.sIsLoginSuccess = true;
        BaseAnchorImpl.mPhone = "";
        startHeartbeat();
        // The game's login listener gets code 1001 with a success message.
        ActionHelper.notifyLogin(context, 1001, "登录成功");
        XYPaySDK.showFloatWindow(context);
        // finish is called only when the context is an Activity, so an application context just
        // leaves the screen alone.
        if (context instanceof Activity) {
            ((Activity) context).finish();
        }
    }

    // ---- anti-addiction heartbeat ----

    /** The beat goes to its own host, over the scheme the account host uses (XYPaySDK.isHttps). */
    private static String hostOf(NetWorkAction action) {
        // Every action except the beat goes to the account host.
        if (action != NetWorkAction.EVENT_BEAT_STATUS) {
            return Constant.getHostUrl();
        }
        return XYPaySDK.isHttps ? Constant.BEAT_HOSTS : Constant.BEAT_HOSTS.replace("https://", "http://");
    }

    /** Beats every beat_interval seconds of play in the foreground while the player is logged in. */
    private void startHeartbeat() {
        new HeartbeatTimer(new HeartbeatTimer.HeartbeatListener() {
            @Override
            public void onBeat() {
                // The flag is checked when each beat fires, so beats are sent only while it stays
                // true.
                if (BaseAnchorImpl.sIsLoginSuccess) {
                    beat();
                }
            }
        }).start();
    }

    /** A beat the server refuses (an under-age player, an ended session) stops the beat and shows why the play ends. */
    private void beat() {
        // is_adult is read from preferences each time a beat is built, so a change to it shows in
        // the next beat.
        post(new AsyncHttpCallBack<ResultBean>() {
            @Override
            public void onSuccess(NetWorkAction action, ResultBean result) {
                Activity activity = ActivityStack.getCurrentActivity();
                // Both a refusal and a current activity are needed; with no activity on screen, a
                // refusal shows nothing.
                if (result.getRet() != 0 && activity != null) {
                    new HeartbeatTimer().stop();
                    // The dialog shows the server's own message for the refusal.
                    new AntiIndulgenceDialog(activity, result.getMsg()).show();
                }
            }
        }, NetWorkAction.EVENT_BEAT_STATUS, false, "is_adult", PreferenceUtils.getBeatAdult(context()));
    }
}
