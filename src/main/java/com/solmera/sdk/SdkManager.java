/*
 * Bridges game script code and native Android SDK integrations through one static hub. Entry
 * methods wrap their JSON string argument in an Event and pass it to handleEvent, which parses it
 * once and calls each listener registered for that Event. Listeners report back through the public
 * on* methods, which update shared static state and forward a JSON string to the Unity object
 * named "SdkManager" via callUnity. Many callbacks are dropped until onInitSucc sets isInited, and
 * login, onLoginSucc and onLogoutSucc toggle isLogout so only one login success is forwarded per
 * session. Age-rating helpers, app-update download, image sharing, dialogs, a web popup and
 * gamepad relays round out the class.
 */
package com.solmera.sdk;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Process;
import android.util.Log;
import android.util.TypedValue;
import android.view.Display;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.unity3d.player.UnityPlayer;

import java.io.File;
import java.text.DecimalFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Every member except gundamShare and isAvilible is static, so the state held here is
 * process-wide; those two methods need an SdkManager instance.
 */
public class SdkManager {
    public static final String SecretKey = "YOUR_SECRET_KEY";
    /**
     * Each constant carries a fixed integer code, returned by getCode, so the number stays stable
     * even if the constants are reordered.
     */
    public enum eLoginStatus{
        Success(0),        //登录成功
        Failed(1),         //登录失败
        Cancel(2),         //取消登录
        NoRealName(3),     //无实名制
        ;

        private int code;

        private eLoginStatus(int value){
            code = value;
        }

        public int getCode(){
            return code;
        }
    }

    /**
     * getAgeState and onGetCertificationInfo expose getCode, not the name or ordinal, so these
     * numbers are what the other side sees. Fake is set for a future or unparseable birthday and
     * for an id string that is neither 15 nor 18 characters long; None is set when the account
     * reports no certification.
     */
    public enum eAgeSate{
        None(0),
        LessThen8(1),       //小于8岁
        LessThen16(2),      //小于16岁
        LessThen18(3),      //小于18岁
        Adult(4),           //18岁及以上
        Fake(5),            //身份信息无效
        GM(6),
        ;

        private int code;

        private eAgeSate(int value){
            code = value;
        }

        public int getCode(){
            return code;
        }
    }

    /**
     * The codes are spaced at 100, 200, 300 and 1000 rather than running in sequence, so callers
     * compare against getCode and not against ordinal.
     */
    public enum eShareResult{
        SHARE_SUCCESS(100),          //分享成功
        SHARE_CANCEL(200),           //取消分享
        SHARE_NOT_INSTALL_APP(300),  //没有安装对应的app
        SHARE_ERROR(1000),

        ;

        private int code;
        private  eShareResult(int value) { code = value; }
        public int getCode(){ return code; }
    }

    public static boolean hasUi = true;               //内置界面。 默认true
    public static boolean hasLogout = true;           //内置注销。 默认true
    public static boolean hasCertificationUi = false;   //实名制认证界面. 默认false
    public static boolean hasRechargeLimit = false;     //充值限制。  默认false
    /**
     * Shared age rating written by the setAgeStateBy* methods and read by getAgeState and
     * onGetCertificationInfo; until a setter runs it reports Adult, code 4.
     */
    public static eAgeSate ageState = eAgeSate.Adult;   //实名制状态。默认成年
    public static boolean hasInitParams = false;        //初始化参数。默认false
    public static boolean hasLoginParams = false;       //登陆参数。默认false
    /**
     * True whenever no session is active. login sets it before dispatch, onLoginSucc forwards a
     * success only while it is true and then clears it, and onLogoutSucc sets it again. A second
     * success with no logout or login call in between is ignored.
     */
    public static boolean isLogout = true;              //是否注销,默认true
    /**
     * Set only by onInitSucc and onInitFailed. The login, logout, share, payment and exit-dialog
     * callbacks do nothing while it is false.
     */
    public static boolean isInited = false;           //SDK是否初始化成功
    /**
     * Cleared by beginCheckUpdate and set by endCheckUpdate, each time before dispatching, so
     * listeners already see the new value.
     */
    public static boolean isEndCheckUpdate = false;   //SDK是否检查版本结束

    public static String channelId = "debug";   //渠道编号
    public static String pfKey;
    public static String pf;

    private static String openId;

    private static String accessToken;

    /**
     * Argument for events that carry no parameters; because it is a valid empty JSON object, it
     * always parses in handleEvent.
     */
    private static final String JSON_EMPTY = "{}";

    /**
     * Holds the string most recently passed to login; it starts as the empty object.
     */
    private static String loginParams = JSON_EMPTY;
    public static String loginPlatform = "";

    /**
     * Keys of mListeners. Each entry method maps to one constant, and handleEvent calls only the
     * listeners registered for that constant, so a new constant needs a matching registerEvent
     * call before anything reacts to it.
     */
    public enum Event {
        Init,           //初始化
        Uninit,         //清理
        AccountInfo,    //账号信息
        ServerInfo,     //服务器信息
        CreateRoleInfo, //创建角色信息
        RoleInfo,       //角色信息
        ChargeRequest,  //请求充值
        ChargeSuccess,  //充值成功
        Reward,         //奖励
        UseItem,        //使用道具
        Purchase,       //购买道具 id, num
        MissionBegin,
        MissionCompleted,
        MissionFailed,
        Login,
        Logout,
        Payment,
        Exit,
        CheckAppUpdate,
        StartUpdateApp,
        LoginVerifySucc,    // 登陆验证成功
        GetCertification,   // 获取实名制信息
        StartCertification, // 开始实名认证

        Share,              // 分享
        Event,
        BeginCheckUpdate,
        EndCheckUpdate,

        StartSpeed,
        EndSpeed,
        StopMNA,
        QueryKartin,
        OnGameInfo,
        RegisterGamepad,
        UnregisterGamePad,

        OnCaptureEnd,

        RestorePurchase,
        ServerShipped,
        UserAgreedPrivacy,
    }

    /**
     * This wrapper and the other one-line wrappers pass their string unchanged to handleEvent. If
     * the string is not JSON object text, the parse fails, no listener runs, and the false result
     * is discarded.
     */
    private static void init(String jsonParams) {
        handleEvent(Event.Init, jsonParams);
    }

    private static void uninit(String jsonParams) {
        handleEvent(Event.Uninit, jsonParams);
    }

    private static void accountInfo(String jsonParams) {
        handleEvent(Event.AccountInfo, jsonParams);
    }

    private static void onGameInfo(String jsonParams) {
        handleEvent(Event.OnGameInfo, jsonParams);
    }

    private static void serverInfo(String jsonParams) {
        handleEvent(Event.ServerInfo, jsonParams);
    }

    private static void createRoleInfo(String jsonParams) {
        handleEvent(Event.CreateRoleInfo, jsonParams);
    }

    private static void roleInfo(String jsonParams) {
        handleEvent(Event.RoleInfo, jsonParams);
    }

    private static void chargeRequest(String jsonParams) {
        handleEvent(Event.ChargeRequest, jsonParams);
    }

    private static void chargeSuccess(String jsonParams) {
        handleEvent(Event.ChargeSuccess, jsonParams);
    }

    private static void reward(String jsonParams) {
        handleEvent(Event.Reward, jsonParams);
    }

    private static void use(String jsonParams) {
        handleEvent(Event.UseItem, jsonParams);
    }

    private static void purchase(String jsonParams) {
        handleEvent(Event.Purchase, jsonParams);
    }

    private static void missionBegin(String jsonParams) {
        handleEvent(Event.MissionBegin, jsonParams);
    }

    private static void missionCompleted(String jsonParams) {
        handleEvent(Event.MissionCompleted, jsonParams);
    }

    private static void missionFailed(String jsonParams) {
        handleEvent(Event.MissionFailed, jsonParams);
    }

    private static void event(String jsonParams) {
        handleEvent(Event.Event, jsonParams);
    }

    /**
     * 登陆
     * @param jsonParams 参数字符串
     */
    private static void login(String jsonParams) {
        // Set before dispatch so that a listener reporting onLoginSucc, either during dispatch or
        // later, passes the isLogout half of its check even if an earlier session was never logged
        // out.
        isLogout = true;
        loginParams = jsonParams;
        handleEvent(Event.Login, jsonParams);
    }

    /**
     * 分享
     * @param jsonParams 参数字符串
     */
    private static void share(String jsonParams) {
        handleEvent(Event.Share, jsonParams);
    }

    private static void loginVerifySucc(String jsonParams) {
        handleEvent(Event.LoginVerifySucc, jsonParams);
    }

    /**
     * 注销
     * @param jsonParams 参数字符串
     */
    private static void logout(String jsonParams) {
        handleEvent(Event.Logout, jsonParams);
    }

    /**
     * 清理退出
     * @param jsonParams 参数字符串
     */

    private static void exit(String jsonParams) {
        handleEvent(Event.Exit, jsonParams);
    }

    private static void payment(String jsonParams) {
        handleEvent(Event.Payment, jsonParams);
    }

    /**
     * Delegates to AppUtils with the activity Unity currently hosts.
     */
    private static String getIMEI(){
        return AppUtils.getIMEI(UnityPlayer.currentActivity);
    }

    /**
     * 启动实名认证
     */
    private static void startCertification(){
        handleEvent(Event.StartCertification, JSON_EMPTY);
    }

    /**
     * 获取实名认证信息
     */
    private static void getCertificationInfo(){
        handleEvent(Event.GetCertification, JSON_EMPTY);
    }

    /**
     * 获取年龄状态
     */
    private static int getAgeState(){
        // Returns the numeric code, for example 2 for LessThen16, not the ordinal.
        return ageState.getCode();
    }

    /**
     * 根据登陆验证结果设置年龄状态
     * @param json
     * @throws JSONException
     */
    public static void setAgeStateByAccountInfo(JSONObject json) throws JSONException {
        // Throws JSONException when isCertification is missing or not an int, which leaves
        // ageState unchanged; a value of 0 means not certified and maps to None.
        if(json.getInt("isCertification") == 0 ){
            //未实名制
            ageState = eAgeSate.None;
        }else{
            // Any isAdult value other than 1 counts as under 18. isAdult is read only in this
            // branch, so it may be absent when isCertification is 0.
            ageState = json.getInt("isAdult") == 1 ? eAgeSate.Adult : eAgeSate.LessThen18;
        }
    }

    /**
     * 根据年龄设置年龄状态
     * @param age
     */
    public static void setAgeStateByAge(int age){
        //8岁以下
        if(age < 8){
            // Each threshold is an exclusive upper bound: age 7 gives LessThen8, ages 8 and 15
            // give LessThen16, ages 16 and 17 give LessThen18, and 18 or more gives Adult. A
            // negative age also lands in LessThen8.
            ageState = eAgeSate.LessThen8;
        }else if (age < 16){
            //8岁 - 16岁
            ageState = eAgeSate.LessThen16;
        }else if(age < 18){
            //16岁 - 18岁
            ageState = eAgeSate.LessThen18;
        }else{
            //18岁及以上
            ageState = eAgeSate.Adult;
        }
    }

    /**
     * Derives an age in full years from an eight-digit yyyyMMdd string and the device clock, then
     * delegates to setAgeStateByAge. A string the format rejects, or a date after now, sets Fake
     * instead.
     */
    public static void setAgeStateByBirthday(String yyyymmdd){
        SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd");
        // Strict parsing rejects out-of-range fields such as month 13 or day 32 instead of rolling
        // them into the next month, so such strings end as Fake.
        sdf.setLenient(false);
        try {
            Date birthdayDate = sdf.parse(yyyymmdd);
            Calendar calendar = Calendar.getInstance();
            long curTime = calendar.getTimeInMillis();
            long birthdayTime = birthdayDate.getTime();
            // A birth instant later than now yields Fake instead of a negative age. The parsed
            // date is midnight in the default time zone, so a birthday of today still passes this
            // check.
            if (curTime < birthdayTime) {
                ageState = eAgeSate.Fake;
                return;
            }
            // Today's fields are read before the same Calendar is reset to the birthday below,
            // because setTime overwrites them.
            int yearNow = calendar.get(Calendar.YEAR);
            int monthNow = calendar.get(Calendar.MONTH);
            int dayOfMonthNow = calendar.get(Calendar.DAY_OF_MONTH);

            calendar.setTime(birthdayDate);

            int year = calendar.get(Calendar.YEAR);
            int month = calendar.get(Calendar.MONTH);
            int dayOfMonth = calendar.get(Calendar.DAY_OF_MONTH);

            // Starts from the year difference and subtracts one when this year's birthday is still
            // ahead. Example: born on the 10th of a month, checked on the 9th of that same month
            // with a year difference of 18, the day test fires and age becomes 17, giving
            // LessThen18. Checked on the 10th, age stays 18 and gives Adult. An earlier month also
            // takes the first branch through the month-inequality test.
            int age = yearNow - year;
            if ((monthNow <= month) && ((monthNow != month) || (dayOfMonthNow < dayOfMonth))) {
                age--;
            } else if (monthNow < month) {
                age--;
            }

            setAgeStateByAge(age);
        } catch (ParseException e) {
            // Any string the format cannot read ends here as Fake rather than letting the
            // exception propagate.
            ageState = eAgeSate.Fake;
        }
    }

    /**
     * 根据身份证转换成年龄状态
     * @param idNum
     */
    public static void setAgeStateByIdCard(String idNum){
        // Pulls the birth date from fixed positions. An 18-character id holds yyyyMMdd at indexes
        // 6 to 13, and a 15-character id holds yyMMdd at indexes 6 to 11, which gets the prefix
        // "19". For example, a 15-character id with 850312 at those positions becomes 19850312.
        // The characters are not checked here; setAgeStateByBirthday turns a non-date into Fake.
        String date = "";

        if(idNum.length() == 15) {
            date = "19" + idNum.substring(6,12);
        }else if(idNum.length() == 18){
            date = idNum.substring(6,14);
        }else {
            // Any other length, including an empty string, is rejected without parsing.
            ageState = eAgeSate.Fake;
            return;
        }

        setAgeStateByBirthday(date);
    }

    /**
     * 开始检查更新
     */
    private static void beginCheckUpdate(){
        isEndCheckUpdate = false;
        handleEvent(Event.BeginCheckUpdate, JSON_EMPTY);
    }
    /**
     * 检查更新结束
     */
    private static void endCheckUpdate(){
        isEndCheckUpdate = true;
        handleEvent(Event. EndCheckUpdate, JSON_EMPTY);
    }

    /**
     * 复制文字
     * @param text 文字
     */
    private static void copyTextToClipbord(String text){
        // Uses the current Unity activity to get the system clipboard service; the clip label
        // "data" is only a description and is not part of the copied text.
        ClipboardManager clipboard = (ClipboardManager)UnityPlayer.currentActivity.getSystemService(UnityPlayer.currentActivity.CLIPBOARD_SERVICE);
        ClipData clip = ClipData.newPlainText("data", text);
        clipboard.setPrimaryClip(clip);
        // Unity is notified unconditionally once setPrimaryClip returns.
        callUnity("OnCopySucc", "");
    }

    private static void startSpeed(String jsonParams){
        handleEvent(Event.StartSpeed, jsonParams);
    }

    private static void endSpeed(String jsonParams){
        handleEvent(Event.EndSpeed, jsonParams);
    }

    private static void stopMNA(String jsonParams){
        handleEvent(Event.StopMNA,jsonParams);
    }

    private static void queryKartin(String jsonParams){
        handleEvent(Event.QueryKartin, jsonParams);
    }

    private static void registerGamepad(){
        handleEvent(Event.RegisterGamepad, JSON_EMPTY);
    }

    private static void unregisterGamepad(){ handleEvent(Event.UnregisterGamePad, JSON_EMPTY); }

    private static void restorePurchase(String json){
        handleEvent(Event.RestorePurchase, json);
    }

    private static void onServerShippedSucc(String json){
        handleEvent(Event.ServerShipped, json);
    }

    private static void onUserAgreedPrivacy(){
        handleEvent(Event.UserAgreedPrivacy,JSON_EMPTY);
    }

    private static void OnCaptureEnd(String json){
        handleEvent(Event.OnCaptureEnd,json);
    }


    /**
     * Implemented by native integrations and attached with registerEvent. A JSONException thrown
     * here stops dispatch to the remaining listeners for that event and makes handleEvent return
     * false.
     */
    public interface EventListener {
        void handleEvent(Event event, JSONObject arg) throws JSONException;
    }
    /**
     * Remembered from the latest onChargeRequest and reused by onChargeSuccess and onPurchase, so
     * those two report the most recent request; a newer request made before a success overwrites
     * these values.
     */
    private static String mOrderId;
    private static String mItemId;
    private static String mAmount;
    public static String payToken = ""; //支付token


    /**
     * 获取程序的版本号
     *
     * @return 当前应用的版本号
     */
    private static int getVersionCode() {
        // Reads the installed package's version code. On API 28 and later the long code is cast to
        // int, which keeps only its low 32 bits; older releases use the int field directly.
        try {
            Context context = UnityPlayer.currentActivity;
            PackageInfo pi= context.getApplicationContext().getPackageManager().getPackageInfo(context.getPackageName(), 0);
            int version = 1;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                version = (int)pi.getLongVersionCode();
            } else {
                version = pi.versionCode;
            }
            return version;
        } catch (PackageManager.NameNotFoundException e) {
            // On NameNotFoundException the message is logged and the method falls through to
            // return 0.
            Log.e("", e.getMessage());
        }
        return 0;
    }

    /**
     * Request code sent with every requestPermission call; the platform hands it back to the
     * activity's permission-result callback so results can be matched to this request.
     */
    public static final int REQUEST_EXTERNAL_STORAGE_CODE = 1001;
    /**
     * 是否有对应的权限
     * @param permission
     */
    private static boolean checkPermission(String permission){
        SdkManager.log("check permission: "+permission);
        // Checks against the current Unity activity and is true only for PERMISSION_GRANTED.
        return ContextCompat.checkSelfPermission(
                UnityPlayer.currentActivity, permission) == PackageManager.PERMISSION_GRANTED;
    }
    /**
     * 请求权限
     * @param permission
     */
    private static void requestPermission(String permission){
        SdkManager.log("request permission: "+permission);
        // Asks for one permission at a time; the outcome arrives asynchronously, not as a return
        // value.
        ActivityCompat.requestPermissions(UnityPlayer.currentActivity,
                new String[]{permission}, REQUEST_EXTERNAL_STORAGE_CODE);
    }

    public static int serverType = 1;

    public static void onChargeRequest(String orderId, String itemId, String price,String charging,
                                       String marketProductId) {
        // Stores the request so the later success and purchase reports can reuse it.
        mOrderId = orderId;
        mItemId = itemId;
        mAmount = price;
        // The parameter names differ from the JSON keys: itemId goes out as iapId, price as
        // currencyAmount, charging as currencyType and marketProductId as paymentType.
        HashMap<String, Object> p = new HashMap<String, Object>();
        p.put("orderId", orderId);
        p.put("iapId", itemId);
        p.put("currencyAmount", price);
        p.put("currencyType", charging);
        p.put("paymentType", marketProductId);
        JSONObject jsonParams = new JSONObject(p);
        handleEvent(Event.ChargeRequest, jsonParams.toString());
    }

    public static void onChargeSuccess() {
        HashMap<String, Object> p = new HashMap<String, Object>();
        // Only the stored order id is sent, so this call must follow onChargeRequest to name the
        // right order.
        p.put("orderId", mOrderId);
        JSONObject jsonParams = new JSONObject(p);
        handleEvent(Event.ChargeSuccess, jsonParams.toString());
    }

    private static void onPurchase() {
        HashMap<String, Object> p = new HashMap<String, Object>();
        p.put("itemId", mItemId);
        // Each purchase report counts exactly one item at the stored price.
        p.put("itemNum", 1);
        p.put("price", mAmount);
        JSONObject jsonParams = new JSONObject(p);
        handleEvent(Event.Purchase, jsonParams.toString());
    }

    /**
     * Returns true when the type has a listener list, the argument parses, and every listener
     * returns normally. An unregistered type, a parse failure or a listener JSONException returns
     * false, which checkAppUpdate and startUpdateApp use to choose a fallback. A type whose list
     * was emptied by unregisterEvent still counts as registered and returns true with nobody
     * called.
     */
    private static boolean handleEvent(Event type, String arg) {
        log("handle " + type + " : " + arg);
        if (mListeners.containsKey(type)) {
            List<EventListener> listeners = mListeners.get(type);
            JSONObject json;
            try {
                // Parsed once, and the same JSONObject is handed to every listener, so a change
                // one listener makes to it is visible to the next.
                json = new JSONObject(arg);
                // size() is re-read on each pass, so a listener added to this type during dispatch
                // is also called in this round.
                for (int i = 0; i < listeners.size(); ++i) {
                    EventListener lis = listeners.get(i);
                    lis.handleEvent(type, json);
                }
            } catch (JSONException e) {
                e.printStackTrace();
                return false;
            }
            return true;
        }
        return false;
    }

    /**
     * Maps each Event to its listener list. Lists are created lazily and never removed, even when
     * emptied.
     */
    private static HashMap<Event, List<EventListener>> mListeners = new HashMap<Event, List<EventListener>>();

    public static void registerEvent(Event type, EventListener listener) {
        List<EventListener> listeners;
        if (mListeners.containsKey(type)) {
            listeners = mListeners.get(type);
        }
        else {
            listeners = new ArrayList<EventListener>();
            mListeners.put(type, listeners);
        }
        // There is no duplicate check, so registering the same listener twice makes handleEvent
        // call it twice.
        listeners.add(listener);
    }

    public static void unregisterEvent(Event type, EventListener listener) {
        if (mListeners.containsKey(type)) {
            List<EventListener> listeners = mListeners.get(type);
            // ArrayList.remove(Object) drops only the first equal entry, so a listener registered
            // twice needs two calls. An unknown type or listener is ignored.
            listeners.remove(listener);
        }
    }

    private static void callUnity(String func, String arg) {
        try {
            // Targets the GameObject named "SdkManager" and calls the method named by func with a
            // single string argument, so those names must match the game side.
            UnityPlayer.UnitySendMessage("SdkManager", func, arg);
        }
        catch (Throwable e) {
            e.printStackTrace();
        }
    }

    public static void onInitSucc() {
        // Set before notifying Unity so the gated callbacks work as soon as the game reacts.
        isInited = true;
        callUnity("OnInitSucc", "");
    }

    public static void onInitFailed(String info) {
        isInited = false;
        // AlertDialog needs a thread with a Looper, so building the dialog is posted to the UI
        // thread.
        UnityPlayer.currentActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                final Context context = UnityPlayer.currentActivity;
                showAlertDialog(context,
                        context.getString(R.string.init_sdk_title),
                        context.getString(R.string.init_sdk_message),
                        context.getString(R.string.init_sdk_ok),
                        context.getString(R.string.init_sdk_cancel),
                        new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The retry sends an empty parameter object through init, which dispatches
                        // Init to its listeners again.
                        HashMap<String, Object> p = new HashMap<String, Object>();
                        JSONObject jsonParams = new JSONObject(p);
                        SdkManager.init(jsonParams.toString());
                    }
                }, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The neutral button quits the app through onExitSucc.
                        onExitSucc();
                    }
                });
            }
        });
    }

    public static void onLoginSucc(String openId, String accessToken) {
        // Forwarded only after a successful init and while no session is active; otherwise the ids
        // are not stored and nothing is sent.
        if (isInited && isLogout) {
            isLogout = false;
            SdkManager.openId = openId;
            SdkManager.accessToken = accessToken;
            // openId is sent under the key accountId and accessToken under the key token.
            HashMap<String, Object> p = new HashMap<String, Object>();
            p.put("accountId", openId);
            p.put("token", accessToken);
            JSONObject jsonParams = new JSONObject(p);
            callUnity("OnLoginSucc", jsonParams.toString());
        }
    }

    public static void onLoginFailed() {
        log("onLoginCancel");
        if (isInited) {
            callUnity("OnLoginFailed", "");
        }
    }

    /**
     * Same as the no-argument overload, but passes the digest string to Unity instead of an empty
     * one.
     */
    public static void onLoginFailed(String digest) {
        log("onLoginCancel:" + digest);
        if (isInited) {
            callUnity("OnLoginFailed", digest);
        }
    }

    public static void onLoginCancel() {
        log("onLoginCancel");
        if (isInited) {
            callUnity("OnLoginCancel", "");
        }
    }

    public static void onLogoutSucc() {
        if (isInited) {
            // Reopens the login gate so the next onLoginSucc is forwarded.
            isLogout = true;
            callUnity("OnLogoutSucc", "");
        }
    }

    /**
     * Only logs, and only after init; Unity gets no notification of a failed logout.
     */
    public static void onLogoutFailed() {
        if (isInited) {
            log("onLogoutFailed");
        }
    }

    /**
     * Sends the two integers under the keys platform and result; nothing here maps them to
     * eShareResult.
     */
    public static void onShareFinished(int platformType, int code) {
        if (isInited) {
            HashMap<String, Object> p = new HashMap<String, Object>();
            p.put("platform", platformType);
            p.put("result", code);
            JSONObject jsonParams = new JSONObject(p);
            callUnity("OnShareFinished", jsonParams.toString());
        }
    }

    public static void onPaymentSucc() {
        if (isInited) {
            log("OnPaymentSucc");
            callUnity("OnPaymentSucc", "");
        }
    }

    public static void onPaymentCancel() {
        if (isInited) {
            callUnity("OnPaymentCancel", "");
        }
    }

    public static void onExitSucc() {
        // Unity is messaged first, then the activity is finished and the process is killed.
        callUnity("OnExitSucc", "");
        UnityPlayer.currentActivity.finish();
        Process.killProcess(Process.myPid());
    }

    public static void onExitCancled(){
        callUnity("OnExitCancled", "");
    }

    /**
     * Sends url, order_id and zone_id, and only after init.
     */
    public static void onYybPaySucc(final String url, String orderId, String zoneId) {
        if (isInited) {
            HashMap<String, Object> p = new HashMap<String, Object>();
            p.put("url", url);
            p.put("order_id", orderId);
            p.put("zone_id", zoneId);
            JSONObject jsonParams = new JSONObject(p);
            callUnity("OnYybPaySucc", jsonParams.toString());
        }
    }

    /**
     * Reports a completed payment with type "1"; checkVivoMissOrder sends the same two ids with
     * type "0" to a separate Unity method.
     */
    public static void onVivoPaySucc(String orderNo, String tradeNo){
        if (isInited) {
            HashMap<String, Object> p = new HashMap<String, Object>();
            p.put("order_id", orderNo);
            p.put("trade_id", tradeNo);
            p.put("type", "1");
            JSONObject jsonParams = new JSONObject(p);
            log("call unity OnVivoPaySucc: " + orderNo + "," + tradeNo);
            callUnity("OnVivoPaySucc", jsonParams.toString());
        }
    }

    public static void checkVivoMissOrder(String orderNo, String tradeNo){
        if (isInited) {
            HashMap<String, Object> p = new HashMap<String, Object>();
            p.put("order_id", orderNo);
            p.put("trade_id", tradeNo);
            p.put("type", "0");
            JSONObject jsonParams = new JSONObject(p);
            log("call unity CheckVivoMissOrder: " + orderNo + "," + tradeNo);
            callUnity("CheckVivoMissOrder", jsonParams.toString());
        }
    }

    public static void CaptureScreenShot(){
        callUnity("CaptureScreenShot", "");
    }

    public static void onGrantPermission(String permission){
        callUnity("OnGrantPermission", permission);
    }

    public static void onDenyAuthorization(String permission){
        callUnity("OnDenyAuthorization", permission);
    }

    public static void onDenyAuthorizationAndRequest(String permission){
        callUnity("OnDenyAuthorizationAndRequest", permission);
    }

    /**
     * 返回实名认证状态
     */
    public static void onGetCertificationInfo(){
        HashMap<String, Object> p = new HashMap<String, Object>();
        // The code is sent as a string, for example "4" for Adult, not as a number.
        p.put("ageState", Integer.toString(ageState.getCode()));
        JSONObject jsonParams = new JSONObject(p);
        callUnity("OnGetCertificationInfo", jsonParams.toString());
    }

    /**
     * 开始实名认证成功
     */
    public static void onStartCertificationSucc(){
        callUnity("OnStartCertificationSucc", "");
    }

    public static void onSwitchAccount(){
        callUnity("OnSwitchAccount", "");
    }
    // ------------Log-----------------
    public static void log(String log) {
        // All SDK logging goes to the debug level under the tag Unity with a [SdkDebug] prefix.
        Log.d("Unity", "[SdkDebug]" + log);
    }

    public static void showToastTips(String message) {
        // The toast is shown from the calling thread; this method does not post to the UI thread
        // itself.
        Toast.makeText(UnityPlayer.currentActivity, message, Toast.LENGTH_LONG).show();
    }


    /**
     * 检查APP版本
     *
     * @param params 更新参数
     */
    private static void checkAppUpdate(String params){
        // When no listener handles CheckAppUpdate, or its parameters do not parse, Unity is
        // answered at once with needUpdateApp "true".
        if(!handleEvent(Event.CheckAppUpdate, params)){
            onCheckResUpdate(true);
        }
    }

    /**
     * 返回检查APP版本
     */
    public static void onCheckResUpdate(boolean needUpdateApp){
        HashMap<String, Object> p = new HashMap<String, Object>();
        // Boolean.toString gives the strings "true" or "false", not a JSON boolean.
        p.put("needUpdateApp", Boolean.toString(needUpdateApp));
        JSONObject jsonParams = new JSONObject(p);
        callUnity("OnCheckResUpdate", jsonParams.toString());
    }

    /**
     * 开始下载更新APP
     *
     * @param params 更新参数
     */
    public static void startUpdateApp(String params) {
        // Without a handling listener, Unity is told OnStartUpdateApp directly.
        if(!handleEvent(Event.StartUpdateApp, params)) {
            callUnity("OnStartUpdateApp", "");
        }
    }

    private static void startDownloadApp(String params) {
        log("startDownloadApp " + params);
        try {
            // Needs a url field. If it is missing, or the text is not JSON, the exception is
            // printed and no download starts.
            JSONObject json = new JSONObject(params);
            DownloadService.start(UnityPlayer.currentActivity, json.getString("url"));

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * 更新APP进度
     *
     * @param progress 进度
     * @param totalBytes 总字节数
     */
    public static void onUpdateAppProgress(float progress, long totalBytes) {
        // The pattern has no required integer digit, so 0.5f is sent as ".5000" and 1f as
        // "1.0000"; four decimals are always written.
        DecimalFormat df = new DecimalFormat("#.0000");
        HashMap<String, Object> p = new HashMap<String, Object>();
        p.put("progress", df.format(progress));
        p.put("totalBytes", Long.toString(totalBytes));
        JSONObject jsonParams = new JSONObject(p);
        callUnity("OnUpdateAppProgress", jsonParams.toString());
    }

    /**
     * 更新APP状态
     *
     * @param state 0-NotUpdate, 1-NeedUpdate, 2-StartUpdate, 3-FailureUpdate, 4-CompletedUpdate
     */
    public static void onChangedStateUpdateApp(UpdateState state) {
        log("OnChangedStateUpdateApp");
        HashMap<String, Object> p = new HashMap<String, Object>();
        // Sends the ordinal, so the order of the UpdateState constants defines the numbers, from
        // NotUpdate 0 up to CompletedUpdate 4. Reordering the enum changes what Unity receives.
        p.put("state", Integer.toString(state.ordinal()));
        JSONObject jsonParams = new JSONObject(p);
        callUnity("OnChangedStateUpdateApp", jsonParams.toString());
    }

    public enum UpdateState {
        NotUpdate,
        NeedUpdate,
        StartUpdate,
        FailureUpdate,
        CompletedUpdate
    }

    public static void showExit(final Context context) {
        // Shows nothing before init. Unlike onInitFailed, this method does not post to the UI
        // thread, so the caller must already be on a thread with a Looper.
        if (isInited) {
            showAlertDialog(context,
                    context.getString(R.string.exit_dialog_title),
                    context.getString(R.string.exit_dialog_message),
                    context.getString(R.string.exit_dialog_ok),
                    context.getString(R.string.exit_dialog_cancel),
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            SdkManager.onExitSucc();
                        }
                    }, new DialogInterface.OnClickListener() {
                        // The neutral button only closes the dialog, which AlertDialog does for
                        // any button, so the game keeps running.
                        @Override
                        public void onClick(DialogInterface dialog, int which) {

                        }
                    });
        }
    }

    /**
     * Builds a dialog whose message is a centered 24sp TextView set as the custom view instead of
     * using setMessage. Either button closes the dialog after its listener runs.
     */
    private static void showAlertDialog(Context context, String title, String message, String positiveText, String neutralText, DialogInterface.OnClickListener positiveLis, DialogInterface.OnClickListener neutralLis) {
        log("showAlertDialog: " + title);
        AlertDialog.Builder alert = new AlertDialog.Builder(context);
        alert.setTitle(title);
        TextView text = new TextView(context);
        text.setText(message);
        text.setGravity(Gravity.CENTER);
        text.setTextSize(TypedValue.COMPLEX_UNIT_SP, 24);
        alert.setView(text);
        alert.setPositiveButton(positiveText, positiveLis);
        alert.setNeutralButton(neutralText, neutralLis);
        alert.show();
    }

    /**
     * Shares one PNG file to a fixed app chosen by type. Each branch checks that the target
     * package is installed, builds a content Uri for the file, and starts an ACTION_SEND intent
     * aimed at one activity of that package. An unrecognized type does nothing, and a missing app
     * shows a short toast.
     */
    public void gundamShare(Context context,String type ,String filePath){
        if(type.equals("qq")){
            if(isAvilible("com.tencent.mobileqq",context)){
                // The authority is the package name plus ".gundamSdk.fileprovider" and has to
                // match the authority the provider is declared with, or no Uri can be built.
                Uri imageUri = SdkFileProvider.getUriForFile(context, context.getPackageName() + ".gundamSdk.fileprovider", new File(filePath));
                Intent shareIntent = new Intent();
                ComponentName comp = new ComponentName("com.tencent.mobileqq", "com.tencent.mobileqq.activity.JumpActivity");
                // The explicit component sends the intent straight to one activity in the target
                // package rather than to any app that accepts images.
                shareIntent.setComponent(comp);
                shareIntent.setAction(Intent.ACTION_SEND);
                shareIntent.putExtra(Intent.EXTRA_STREAM, imageUri);
                // Grants the receiving app temporary read access to the content Uri, which it
                // could not open otherwise.
                shareIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                shareIntent.setType("image/png");
                context.startActivity(Intent.createChooser(shareIntent, "分享图片"));
            }else{
                Toast.makeText(context.getApplicationContext(),
                        "请先安装QQ客户端", Toast.LENGTH_SHORT).show();
            }
        } else if(type.equals("wechat")){
            if (isAvilible("com.tencent.mm",context)) {
                Uri imageUri = SdkFileProvider.getUriForFile(context, context.getPackageName() + ".gundamSdk.fileprovider", new File(filePath));
                Intent shareIntent = new Intent();
                ComponentName comp = new ComponentName("com.tencent.mm", "com.tencent.mm.ui.tools.ShareImgUI");
                shareIntent.setComponent(comp);
                shareIntent.setAction(Intent.ACTION_SEND);
                shareIntent.putExtra(Intent.EXTRA_STREAM, imageUri);
                shareIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                shareIntent.setType("image/png");
                context.startActivity(Intent.createChooser(shareIntent, "分享图片"));
            }else{
                Toast.makeText(context.getApplicationContext(),
                        "请先安装微信客户端", Toast.LENGTH_SHORT).show();
            }
        } else if(type.equals("pengyouquan")){
            if(isAvilible("com.tencent.mm",context)){
                Uri imageUri = SdkFileProvider.getUriForFile(context, context.getPackageName() + ".gundamSdk.fileprovider", new File(filePath));
                Intent shareIntent = new Intent();
                ComponentName comp = new ComponentName("com.tencent.mm", "com.tencent.mm.ui.tools.ShareToTimeLineUI");
                shareIntent.setComponent(comp);
                shareIntent.setAction(Intent.ACTION_SEND);
                shareIntent.putExtra(Intent.EXTRA_STREAM, imageUri);
                shareIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                shareIntent.setType("image/png");
                context.startActivity(Intent.createChooser(shareIntent, "分享图片"));
            }else{
                Toast.makeText(context.getApplicationContext(),
                        "请先安装微信客户端", Toast.LENGTH_SHORT).show();
            }
        }else if(type.equals("weibo")){
            if (isAvilible("com.sina.weibo",context)) {
                Uri imageUri = SdkFileProvider.getUriForFile(context, context.getPackageName() + ".gundamSdk.fileprovider", new File(filePath));
                Intent shareIntent = new Intent();
                ComponentName comp = new ComponentName("com.sina.weibo", "com.sina.weibo.composerinde.ComposerDispatchActivity");
                shareIntent.setComponent(comp);
                shareIntent.setAction(Intent.ACTION_SEND);
                shareIntent.putExtra(Intent.EXTRA_STREAM, imageUri);
                shareIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                shareIntent.setType("image/png");
                context.startActivity(Intent.createChooser(shareIntent, "分享图片"));
            }else{
                Toast.makeText(context.getApplicationContext(),
                        "请先安装微博客户端", Toast.LENGTH_SHORT).show();
            }
        }
    }
    public static int getStatusBarHeight(){
        Context context = UnityPlayer.currentActivity;
        int result = 0;
        // Looks up the platform dimension status_bar_height by name; getIdentifier yields 0 for a
        // missing name, so the method then returns 0.
        int resourceId = context.getResources().getIdentifier("status_bar_height", "dimen", "android");
        if (resourceId > 0){
            result = context.getResources().getDimensionPixelSize(resourceId);
        }
        return result;
    }

    public static void openUrl(String url, String chooserTitle){
        log("openUrl:" + url);
        Uri uri = Uri.parse(url);
        Intent intent = new Intent();
        intent.setAction(Intent.ACTION_VIEW);
        intent.setData(uri);
        // When some app can handle the VIEW intent, a chooser titled chooserTitle is shown.
        if (intent.resolveActivity(UnityPlayer.currentActivity.getPackageManager()) != null) {
            UnityPlayer.currentActivity.startActivity(Intent.createChooser(intent, chooserTitle));
        } else {
            try {
                // Otherwise a plain VIEW intent is tried; if that throws, the exception is logged
                // and a toast with the url is shown.
                Intent web_intent = new Intent(Intent.ACTION_VIEW, uri);
                UnityPlayer.currentActivity.startActivity(web_intent);
            } catch (Exception e) {
                log(e.toString());
                showToastTips("调用浏览器访问失败."+url);
            }
        }
    }

    private static void openUrlInWebView(final String url){
        log("open url in webView:" + url);
        // The popup is built and shown on the UI thread, as views and WebView require.
        UnityPlayer.currentActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                View contentView = View.inflate(UnityPlayer.currentActivity, R.layout.pop_window_web_layout, null);
                final WebView webView = contentView.findViewById(R.id.pop_window_webview);
                // A plain WebViewClient keeps link navigation inside this WebView instead of
                // opening an external browser.
                webView.setWebViewClient(new WebViewClient());
                webView.loadUrl(url);
                webView.getSettings().setJavaScriptEnabled(true);
                Display display = UnityPlayer.currentActivity.getWindowManager().getDefaultDisplay();
                Point outPoint = new Point();
                display.getSize(outPoint);

                // Sized to the full display size read just above, so the popup covers the screen.
                final PopupWindow popupWindow = new PopupWindow(contentView, outPoint.x, outPoint.y);
                popupWindow.setTouchable(true);
                // Touches outside do not dismiss the popup; the close button below does.
                popupWindow.setOutsideTouchable(false);
                popupWindow.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                popupWindow.setClippingEnabled(false);
                // Restores full opacity on any dismissal, pairing with the dimming set just before
                // showAtLocation.
                popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
                    @Override
                    public void onDismiss() {
                        //弹出框消失时调用
                        setBackgroundAlpha(1f);
                    }
                });
                Button btn = contentView.findViewById(R.id.pop_window_close);
                btn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        popupWindow.dismiss();
                        // The WebView is destroyed after dismissal, so the popup cannot be shown
                        // again with it.
                        webView.destroy();
                    }
                });
                // Dims the activity window to alpha 0.32 before the popup appears.
                setBackgroundAlpha(0.32f);
                popupWindow.showAtLocation(contentView, Gravity.CENTER,0,0);

            }
        });
    }
    /**
     * Alpha 1 clears FLAG_DIM_BEHIND and any other value sets it; the changed attributes take
     * effect only when written back by setAttributes.
     */
    private static void setBackgroundAlpha(float bgAlpha) {
        Activity activity = UnityPlayer.currentActivity;
        WindowManager.LayoutParams attr = activity.getWindow().getAttributes();
        attr.alpha = bgAlpha;
        if (bgAlpha == 1f)
            activity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        else
            activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        activity.getWindow().setAttributes(attr);
    }
    /**
     * Scans the installed package list in order for an exact package-name match; only packages
     * visible to this app are listed.
     */
    public boolean isAvilible(String packageName, Context context) {
        final PackageManager packageManager = context.getPackageManager();// 获取packagemanager
        List<PackageInfo> pInfo = packageManager.getInstalledPackages(0);      // 获取所有已安装程序的包信息
        for (int i = 0; i < pInfo.size(); i++) {
            if (pInfo.get(i).packageName.equals(packageName)) return true;
        }
        return false;
    }

    /**
     * 手柄状态改变
     * @param type 手柄类型
     * @param name 手柄名称
     * @param connecting 是否在线
     */
    public static void onGamepadState(String type, String name, boolean connecting){
        // connecting goes out as a JSON boolean, unlike the 0 or 1 used for button states.
        HashMap<String, Object> p = new HashMap<>();
        p.put("type", type);
        p.put("name", name);
        p.put("connecting", connecting);
        JSONObject jsonParams = new JSONObject(p);
        callUnity("OnGamepadStateChange", jsonParams.toString());
    }
    // 执行游戏手柄事件
    private static void onButtonState(String key, boolean pressed){
        HashMap<String, Object> p = new HashMap<>();
        p.put("key", key);
        // pressed is sent as 1 or 0 under the key state, with key naming the button.
        p.put("state", pressed?1:0);
        JSONObject jsonParams = new JSONObject(p);
        callUnity("OnGamepadButtonOperation", jsonParams.toString());
    }

    /**
     * Each onKey* method below fixes the key string for one button and relays it through
     * onButtonState.
     */
    public static void onKeyUp(boolean pressed){
        onButtonState("KEY_UP", pressed);
    }

    public static void onKeyDown(boolean pressed){
        onButtonState("KEY_DOWN", pressed);
    }

    public static void onKeyLeft(boolean pressed){
        onButtonState("KEY_LEFT", pressed);
    }

    public static void onKeyRight(boolean pressed){
        onButtonState("KEY_RIGHT", pressed);
    }

    public static void onKeySelect(boolean pressed){
        onButtonState("KEY_SELECT", pressed);
    }

    public static void onKeyStart(boolean pressed){
        onButtonState("KEY_START", pressed);
    }


    public static void onKeyBack(boolean pressed){
        onButtonState("KEY_BACK", pressed);
    }

    public static void onKeyHome(boolean pressed){
        onButtonState("KEY_HOME", pressed);
    }

    public static void onKeyMenu(boolean pressed){
        onButtonState("KEY_MENU", pressed);
    }

    public static void onKeyX(boolean pressed){
        onButtonState("KEY_X", pressed);
    }

    public static void onKeyY(boolean pressed){
        onButtonState("KEY_Y", pressed);
    }

    public static void onKeyA(boolean pressed){
        onButtonState("KEY_A", pressed);
    }

    public static void onKeyB(boolean pressed){
        onButtonState("KEY_B", pressed);
    }

    public static void onKeyLB(boolean pressed){
        onButtonState("KEY_LB", pressed);
    }

    public static void onKeyLT(boolean pressed){
        onButtonState("KEY_LT", pressed);
    }
    public static void onKeyRB(boolean pressed){
        onButtonState("KEY_RB", pressed);
    }
    public static void onKeyRT(boolean pressed){
        onButtonState("KEY_RT", pressed);
    }

    public static void onKeyThumbL(boolean pressed){
        onButtonState("KEY_THUMB_L", pressed);
    }

    public static void onKeyThumbR(boolean pressed){
        onButtonState("KEY_THUMB_R", pressed);
    }

    /**
     * Stick axes go out as numbers under x and y; onRockerRight is identical apart from the Unity
     * method name.
     */
    public static void onRockerLeft(float x, float y){
        HashMap<String, Object> p = new HashMap<>();
        p.put("x", x);
        p.put("y", y);
        JSONObject jsonParams = new JSONObject(p);
        callUnity("OnGamepadLeftRockerOperation", jsonParams.toString());
    }

    public static void onRockerRight(float x, float y){
        HashMap<String, Object> p = new HashMap<>();
        p.put("x", x);
        p.put("y", y);
        JSONObject jsonParams = new JSONObject(p);
        callUnity("OnGamepadRightRockerOperation", jsonParams.toString());
    }

    /**
     * Packs the three arguments into one JSON object for OnStartSpeedNotify.
     */
    public static void onStartSpeedNotify(int type, int flag, String desc){
        HashMap<String, Object> p = new HashMap<>();
        p.put("type", type);
        p.put("flag", flag);
        p.put("desc", desc);
        JSONObject jsonParams = new JSONObject(p);
        callUnity("OnStartSpeedNotify", jsonParams.toString());
    }


    public static void onQueryKartinNotify(String tag,
                                           int flag,
                                           String desc,
                                           int jump_network,
                                           int jump_signal,
                                           int jump_router,
                                           int router_status,
                                           String router_desc,
                                           int jump_export,
                                           int export_status,
                                           String export_desc,
                                           int jump_terminal,
                                           int terminal_status,
                                           String terminal_desc,
                                           int jump_proxy,
                                           int jump_edge,
                                           String signal_desc,
                                           int signal_status,
                                           int jump_direct,
                                           int direct_status,
                                           String direct_desc,
                                           int network_status,
                                           String network_desc,
                                           int wifi_num
    ){
        // Each parameter is copied under a key string identical to its own name, so the game side
        // reads the same names as this signature.
        HashMap<String, Object> p = new HashMap<>();
        p.put("tag", tag);
        p.put("flag", flag);
        p.put("desc", desc);
        p.put("jump_network", jump_network);
        p.put("jump_signal", jump_signal);
        p.put("jump_router", jump_router);
        p.put("router_status", router_status);
        p.put("router_desc", router_desc);
        p.put("jump_export", jump_export);
        p.put("export_status", export_status);
        p.put("export_desc", export_desc);
        p.put("jump_terminal", jump_terminal);
        p.put("terminal_status", terminal_status);
        p.put("terminal_desc", terminal_desc);
        p.put("jump_proxy", jump_proxy);
        p.put("jump_edge", jump_edge);
        p.put("signal_desc", signal_desc);
        p.put("signal_status", signal_status);
        p.put("jump_direct", jump_direct);
        p.put("direct_status", direct_status);
        p.put("direct_desc", direct_desc);
        p.put("network_status", network_status);
        p.put("network_desc", network_desc);
        p.put("wifi_num", wifi_num);
        JSONObject jsonParams = new JSONObject(p);
        callUnity("OnQueryKartinNotify", jsonParams.toString());
    }

    /**
     * Both values are sent as JSON numbers under the keys charging and level.
     */
    public static  void onBatteryChangedNotify(int charging, int level){
        HashMap<String, Object> p = new HashMap<>();
        p.put("charging", charging);
        p.put("level", level);
        JSONObject jsonParams = new JSONObject(p);
        callUnity("OnBatteryChangedNotify", jsonParams.toString());
    }

}
