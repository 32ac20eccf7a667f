/*
 * Connects the game's SdkManager events to the XYPaySDK account and payment SDK, the WeChat share
 * API and SolarEngine analytics. The constructor subscribes to the events, and handleEvent turns
 * each one into SDK calls whose callbacks report back through SdkManager. onCreate must run before
 * any event arrives, because it sets gameActivity and mWxApi, which almost every handler uses.
 * Login and account switching share mIsRelogin, mOpenId and mAccessToken: a successful switch
 * stores the new identity so the next login() can answer at once. A Handler given to XYPaySDK, a
 * close-system-dialogs receiver and onResume handle quitting and re-login after the home key.
 */
package com.solmera.gundam.mgsdk;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Message;

import androidx.core.app.ActivityCompat;

import com.solmera.gundam.Constants;
import com.solmera.sdk.AppUtils;
import com.solmera.sdk.GameActivity;
import com.solmera.sdk.GundamTimeUtils;
import com.solmera.sdk.SdkManager;
import com.ralvinex.utils.AppVersionUtils;
import com.ralvinex.utils.BaseAnchorImpl;
import com.ralvinex.utils.PreferenceUtils;
import com.dalvolin.utils.DalvoLinAnchor;
import com.reyun.solar.engine.OnInitializationCallback;
import com.reyun.solar.engine.SolarEngineConfig;
import com.reyun.solar.engine.SolarEngineManager;
import com.reyun.solar.engine.infos.SELoginEventModel;
import com.reyun.solar.engine.infos.SEPurchaseEventModel;
import com.reyun.solar.engine.infos.SERegisterEventModel;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXImageObject;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.unity3d.player.UnityPlayer;
import com.xy.xypay.bean.BindPhoneResult;
import com.xy.xypay.bean.GameEventData;
import com.xy.xypay.bean.LoginResult;
import com.xy.xypay.bean.LogoutResult;
import com.xy.xypay.bean.PayArgsCheckResult;
import com.xy.xypay.bean.XPayArg;
import com.xy.xypay.inters.XYBindPhoneCallback;
import com.xy.xypay.inters.XYLoginCallback;
import com.xy.xypay.inters.XYLogoutCallback;
import com.xy.xypay.inters.XYPayCallback;
import com.xy.xypay.utils.BaseAnchor;
import com.xy.xypay.utils.SdkTtClient;
import com.xy.xypay.utils.XYPaySDK;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Each SdkManager event this object subscribes to reaches handleEvent, which acts on the Unity UI
 * activity stored by onCreate.
 */
public class MgListener implements SdkManager.EventListener{
    /**
     * Null until onCreate runs, so events, login, pay and share all need onCreate to have been
     * called first.
     */
    private GameActivity gameActivity;
    private IWXAPI mWxApi;
    /**
     * One instance is stored both here and in XYPaySDK.mBaseAnchor by onCreate, and later passed
     * to XYPaySDK.init, so the SDK and this class share the same anchor.
     */
    BaseAnchor mBaseAnchor;

    /**
     * Compared with msg.what in the handler below, which acts only on CALL_QUIT.
     */
    private static final int CALL_QUIT = 1;
    private static final int CALL_RESUME = 2;
    private static final int CALL_PRI = 4;

    /**
     * Stays null when registration fails in onCreate, and onDestroy checks for that before
     * unregistering.
     */
    private InnerRecevier mReceiver;

    /**
     * Request code given to ActivityCompat.requestPermissions, so the activity's permission result
     * can be matched to this request.
     */
    public final int REQUEST_MG_PERMISSIONS_CODE = 101;

    /**
     * Set by the account-switch callback in logout() and cleared by the next login(), which then
     * reports the stored identity without a new SDK login.
     */
    boolean mIsRelogin = false;
    boolean mIsBindPhone = false;
    String mOpenId = "";
    String mAccessToken = "";
    /**
     * Tracks whether the gamepad is registered, so repeated Register or Unregister events call the
     * activity at most once in each direction.
     */
    boolean mRegister = false;

    /**
     * Handler(Callback) binds to the Looper of the thread that builds this object, so MgListener
     * must be constructed on a thread that has one; XYPaySDK gets this handler in onCreate and
     * sends its messages here.
     */
    public Handler handler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            SdkManager.log("handle mg message:" + msg.what);
            // On quit the stored uid is cleared, and pay() reads that same uid as OPEN_UID, so it
            // is empty until a new one is stored.
            if (msg.what == CALL_QUIT) {
                PreferenceUtils.setUid(gameActivity, "");
                SdkManager.onLogoutSucc();
            }
            return false;
        }
    });

    /**
     * Subscribes to fifteen events, and finalize unsubscribes the same fifteen; any event not
     * listed in handleEvent's switch falls to its default and throws.
     */
    public MgListener() {
        SdkManager.registerEvent(SdkManager.Event.Init, this);
        SdkManager.registerEvent(SdkManager.Event.Uninit, this);
        SdkManager.registerEvent(SdkManager.Event.Login, this);
        SdkManager.registerEvent(SdkManager.Event.Logout, this);
        SdkManager.registerEvent(SdkManager.Event.Payment, this);
        SdkManager.registerEvent(SdkManager.Event.CreateRoleInfo, this);
        SdkManager.registerEvent(SdkManager.Event.RoleInfo, this);
        SdkManager.registerEvent(SdkManager.Event.Share, this);
        SdkManager.registerEvent(SdkManager.Event.BeginCheckUpdate, this);
        SdkManager.registerEvent(SdkManager.Event.EndCheckUpdate, this);
        SdkManager.registerEvent(SdkManager.Event.RegisterGamepad, this);
        SdkManager.registerEvent(SdkManager.Event.UnregisterGamePad, this);
        SdkManager.registerEvent(SdkManager.Event.GetCertification, this);
        SdkManager.registerEvent(SdkManager.Event.AccountInfo, this);
        SdkManager.registerEvent(SdkManager.Event.ChargeSuccess, this);
    }

    /**
     * Order matters: the anchor and handler are given to XYPaySDK before the privacy dialog is
     * shown, and SolarEngine is pre-initialised here so the Init event can complete its setup
     * later.
     */
    public void onCreate(GameActivity gameActivity) {
        this.gameActivity = gameActivity;
        mWxApi = WXAPIFactory.createWXAPI(gameActivity, Constants.WX_APP_ID, false);

        // 设置锚点文件
        XYPaySDK.mBaseAnchor = mBaseAnchor = new BaseAnchorImpl();
        // Static application context for the anchor implementation; set together with the anchor
        // so the anchor can reach it once XYPaySDK uses it.
        BaseAnchorImpl.sAppContext = gameActivity.getApplication();
        // 设置Handler
        XYPaySDK.setHandler(handler);
        // 显示隐私协议
        XYPaySDK.showPrivacy(gameActivity.getFragmentManager());

        // If registration throws, mReceiver is left null: home-key presses are then not recorded,
        // and onResume never triggers a re-login.
        try {
            mReceiver = new InnerRecevier();
            IntentFilter intentFilter = new IntentFilter(Intent.ACTION_CLOSE_SYSTEM_DIALOGS);
            gameActivity.registerReceiver(mReceiver, intentFilter);
        }catch (Exception e){
            mReceiver = null;
            SdkManager.log("Sdk error " + e);
        }

        // 预初始化SolarEngine
        SolarEngineManager.getInstance().preInit(gameActivity, "YOUR_SOLAR_ENGINE_APP_KEY");
    }

    /**
     * Runs only when the garbage collector finalizes this object, and undoes the constructor's
     * subscriptions one by one.
     */
    @Override
    protected void finalize() throws Throwable {
        super.finalize();
        SdkManager.unregisterEvent(SdkManager.Event.Init, this);
        SdkManager.unregisterEvent(SdkManager.Event.Uninit, this);
        SdkManager.unregisterEvent(SdkManager.Event.Login, this);
        SdkManager.unregisterEvent(SdkManager.Event.Logout, this);
        SdkManager.unregisterEvent(SdkManager.Event.Payment, this);
        SdkManager.unregisterEvent(SdkManager.Event.CreateRoleInfo, this);
        SdkManager.unregisterEvent(SdkManager.Event.RoleInfo, this);
        SdkManager.unregisterEvent(SdkManager.Event.Share, this);
        SdkManager.unregisterEvent(SdkManager.Event.BeginCheckUpdate, this);
        SdkManager.unregisterEvent(SdkManager.Event.EndCheckUpdate, this);
        SdkManager.unregisterEvent(SdkManager.Event.RegisterGamepad, this);
        SdkManager.unregisterEvent(SdkManager.Event.UnregisterGamePad, this);
        SdkManager.unregisterEvent(SdkManager.Event.GetCertification, this);
        SdkManager.unregisterEvent(SdkManager.Event.AccountInfo, this);
        SdkManager.unregisterEvent(SdkManager.Event.ChargeSuccess, this);
    }

    @Override
    public void handleEvent(SdkManager.Event e, JSONObject msg) throws JSONException {
        switch (e) {
            case Init:
                // Registers the app id with WeChat before any Share event can use mWxApi.
                mWxApi.registerApp(Constants.WX_APP_ID);
                // The SDK setup runs later on the UI thread, so onInitSucc is reported only after
                // handleEvent has returned, while the SolarEngine setup below runs at once on the
                // calling thread.
                UnityPlayer.currentActivity.runOnUiThread(
                        new Runnable() {
                            @Override
                            public void run() {
                                SdkManager.log("Sdk start init");
                                // 判断如果渠道为头条
                                try {
                                    // If the manifest has no meta-data or no CHANNEL_ID, the calls
                                    // below throw; catching Throwable logs it, and XYPaySDK.init
                                    // still runs.
                                    ApplicationInfo appInfo = gameActivity.getPackageManager()
                                            .getApplicationInfo(gameActivity.getPackageName(), PackageManager.GET_META_DATA);
                                    SdkManager.log("Channel id: " + appInfo.metaData.getString("CHANNEL_ID"));
                                    // Only the channel id "mg_bytedance" turns on the SdkTtClient
                                    // flags, its init and the OAID setup; any other channel skips
                                    // straight to XYPaySDK.init.
                                    if (appInfo.metaData.getString("CHANNEL_ID").equals("mg_bytedance")) {
                                        SdkTtClient.isTtChannel = true;
                                        SdkTtClient.isTtDebug = true;
                                        SdkTtClient.init(gameActivity.getApplication(), AppVersionUtils.getAppId(gameActivity),
                                                appInfo.metaData.getString("CHANNEL_ID"), gameActivity);
                                        OaidHelper.setOaid(gameActivity.getApplication());
                                        SdkManager.log("bytedance setoaid");
                                    }
                                } catch (Throwable throwable) {
                                    SdkManager.log(throwable.getMessage());
                                }

                                // 初始化XYPaySDK
                                XYPaySDK.init(gameActivity.getApplication(), gameActivity, mBaseAnchor, new DalvoLinAnchor(), gameActivity.getFragmentManager());
                                SdkManager.log("Sdk start over");
                                // Init success is reported only after XYPaySDK.init has returned,
                                // so login can follow it.
                                SdkManager.onInitSucc();
                            }
                        }
                );

                // 初始化SolarEngine
                SolarEngineConfig config = new SolarEngineConfig.Builder()
                        //开启日志
                        .logEnabled()
                        //调试模式
                        .isDebugModel(true)
                        .build();
                // The status code is only logged; Init success has already been tied to the
                // XYPaySDK path above.
                SolarEngineManager.getInstance().initialize(gameActivity, "YOUR_SOLAR_ENGINE_APP_KEY", config, new OnInitializationCallback() {
                    @Override
                    public void onInitializationCompleted(int status) {
                        SdkManager.log("SolarEngine initComplete: " + status);
                    }
                });
                break;
            case Uninit:
                break;
            case Login:
                login();
                break;
            case Logout:
                logout();
                break;
            case Payment:
                // "object" holds JSON text that must be parsed again; for example
                // {"order_id":"A1","url":"u"} gives order id A1 and notify URL u. A missing key in
                // msg or in that text throws JSONException out of handleEvent before pay is
                // called.
                String object = msg.getString("object");
                JSONObject json = new JSONObject(object);

                pay(msg.getString("roleId"), msg.getString("roleName"), msg.getString("itemId"),
                        msg.getString("itemName"), msg.getString("amount"), msg.getString("serverId"),
                        json.getString("order_id"), json.getString("url"), "");
                break;
            case CreateRoleInfo:

                // zoneId, roleId and roleName are read here first, so a missing key throws here;
                // the catch below can only cover failures of put.
                XYPaySDK.createRole(msg.getString("zoneId"), msg.getString("roleId"), msg.getString("roleName"));

                // 上报注册事件
                JSONObject extraInfos = new JSONObject();
                try {
                    extraInfos.put("roleId", msg.getString("roleId"));
                    extraInfos.put("zoneId", msg.getString("zoneId"));
                    extraInfos.put("roleName", msg.getString("roleName"));
                } catch (JSONException jsonException) {
                }
                // Reported as a successful "mg" register after the role is created, with the
                // role's id, zone and name as extra data.
                SERegisterEventModel model = new SERegisterEventModel("mg", "success", extraInfos);
                SolarEngineManager.getInstance().trackAppRegister(model);
                break;
            case RoleInfo:

                // levelUp is required: a missing key throws. When true, a game event of type "4"
                // carries the new level; when false, the role login is reported with an empty last
                // argument.
                if(msg.getBoolean("levelUp")){
                    GameEventData data = new GameEventData();
                    data.data_type  = "4";//4升级事件
                    data.role_id = msg.getString("roleId");
                    data.server_id = msg.getString("zoneId");
                    data.server_name = msg.getString("zoneName");
                    data.level = msg.getString("roleLevel");
                    XYPaySDK.gameEventData(data);

                    SdkManager.log("Level up event");
                }else
                    XYPaySDK.roleLogin(msg.getString("zoneId"), msg.getString("roleId"), msg.getString("roleName"),
                        msg.getString("roleLevel"), "");

                break;
            case Share:
                share(msg.getInt("platform"), msg.getString("imagePath"));
                break;
            case BeginCheckUpdate:
                // Begin and end of the update check are sent as the markers "hotStart" and
                // "hotEnd".
                XYPaySDK.hotActivation(gameActivity, "hotStart");
                break;
            case EndCheckUpdate:
                XYPaySDK.hotActivation(gameActivity, "hotEnd");
                break;
            case RegisterGamepad:
                registerGamepad();
                break;
            case UnregisterGamePad:
               unregisterGamepad();
                break;
            case GetCertification:
                getCertificationInfo();
                break;
            case AccountInfo:
                // A missing key is swallowed, and the event is still sent with whatever was added:
                // if accountName is missing, extra holds only accountId.
                JSONObject extra = new JSONObject();
                //构建用户属性
                try {
                    extra.put("accountId",msg.getString("accountId"));
                    extra.put("accountName",msg.getString("accountName"));
                } catch (JSONException error) {
                }
                SELoginEventModel loginEventModel = new SELoginEventModel("mg", "success", extra);
                // 上报登录事件
                SolarEngineManager.getInstance().trackAppLogin(loginEventModel);
                break;
            case ChargeSuccess:
                String orderId = msg.getString("orderId");
                // org.json's getInt also accepts a numeric string, so "6" and 6 both give 6; the
                // currency is always CNY and the status always 1.
                int payAmount = msg.getInt("amount");
                SEPurchaseEventModel purchaseEventModel = new SEPurchaseEventModel();
                purchaseEventModel.setOrderId(orderId);
                purchaseEventModel.setPayAmount(payAmount);
                purchaseEventModel.setCurrencyType("CNY");
                purchaseEventModel.setPayStatus(1);
                // 上报支付事件
                SolarEngineManager.getInstance().trackPurchase(purchaseEventModel);
                break;
            // Reached only for events that have no case above, and none of the fifteen subscribed
            // events is among them.
            default:
                throw new IllegalArgumentException(e.toString());
        }
    }

    /**
     * Asks only for READ_PHONE_STATE, and only when the record check below allows it; an empty
     * list means no dialog.
     */
    private void requestPermission() {
        String[] permissions = new String[]{android.Manifest.permission.READ_PHONE_STATE};
        List<String> reqList = checkShouldRequestPermissions(permissions);
        if(reqList.size() > 0)
            ActivityCompat.requestPermissions(gameActivity, reqList.toArray(new String[reqList.size()]), REQUEST_MG_PERMISSIONS_CODE);

    }

    /**
     * For each permission, reads "<permission>_Record" from the activity's private preferences and
     * adds the permission to the result when it may be requested; an absent record gives "NONE".
     */
    private List<String> checkShouldRequestPermissions(String[] permissions) {
        List<String> reqList = new ArrayList<>();
        for(int i=0 ; i<permissions.length ; i++){
            String perminssion = permissions[i];
            SdkManager.log("开始检测权限：" + perminssion);
            String record = gameActivity.getPreferences(Context.MODE_PRIVATE).getString(perminssion + "_Record", "NONE");
            // record无值，表示用户首次申请权限
            if(record.equals("NONE"))
            {
                SdkManager.log("首次申请权限");
                reqList.add(perminssion);
            }
            // record有值，表示上次有申请过，判断是否满足再次申请条件
            else{
                // Any record containing REJECTION comes here; it must split on "#" into exactly
                // two parts, with a date after the "#", or nothing is requested.
                if(record.contains("REJECTION"))
                {
                    String[] parts = record.split("#");
                    //格式化分隔符#之后，会有两个字符串
                    if(parts.length == 2)
                    {
                        // Whole hours since the recorded rejection, truncated by integer division:
                        // 47 h 59 min gives 47 and no request; 48 h 0 min gives 48 and the
                        // permission is requested again.
                        long stamp = GundamTimeUtils.dateToStamp(parts[1]);
                        long current = System.currentTimeMillis();
                        long hour = (current - stamp) / (1000 * 60 * 60);
                        if(hour >= 48)
                        {
                            SdkManager.log("已超过48小时，再次申请之");
                            reqList.add(perminssion);
                        }
                        else{
                            SdkManager.log("未满48小时不申请");
                        }
                    }
                }
                else if(record.equals("AUTHORIZATION"))
                {
                    SdkManager.log("用户已授权，无需申请");
                }
                else if(record.equals("REJECTION_NO_REQUEST"))
                {
                    SdkManager.log("用户已拒绝并禁止询问，不再申请权限");
                }
            }
        }
        return reqList;
    }

    /**
     * homeKey is a static flag on InnerRecevier; it is cleared at once so one home press causes at
     * most one re-login, and only while the player is logged out and the update check has
     * finished.
     */
    public void onResume() {
        if (InnerRecevier.homeKey) {
            InnerRecevier.homeKey = false;

            if(SdkManager.isLogout && SdkManager.isEndCheckUpdate)
            {
                login();
            }
        }
    }

    public void login() {
        // 切换帐号后已拿到登录结果，直接回调登录成功
        if(mIsRelogin)
        {
            mIsRelogin = false;
            SdkManager.onLoginSucc(mOpenId, mAccessToken);
            return;
        }

        // XYPaySDK登录
        XYPaySDK.login(gameActivity, loginResult -> {
            // 1001 is success and 1002 and 1003 are forwarded as failure and cancel; 1000 is only
            // logged, so the game gets no login callback for it.
            if (loginResult.getCode() ==  1001) {
                SdkManager.log("登录成功:" + loginResult.isBindPhone());
                mOpenId = loginResult.getOpenUid();
                // The token comes from PreferenceUtils, not from loginResult.
                mAccessToken = PreferenceUtils.getToken(gameActivity);
                mIsBindPhone = loginResult.isBindPhone();
                SdkManager.onLoginSucc(mOpenId, mAccessToken);
            }else if (loginResult.getCode() == 1000) {
                SdkManager.log("APP_ID未在AndroidManifest.xml中配置");
            } else if(loginResult.getCode() == 1002) {
                SdkManager.log("登录失败");
                SdkManager.onLoginFailed();
            } else if(loginResult.getCode() == 1003) {
                SdkManager.log("登录取消");
                SdkManager.onLoginCancel();
            }
            SdkManager.log(loginResult.getCode() + " : " + loginResult.getMessage() + " : " + loginResult.getOpenUid());
        });
    }

    /**
     * Maps "0" to "3" to an age state; any other value leaves SdkManager.ageState unchanged, but
     * onGetCertificationInfo is still called.
     */
    private void getCertificationInfo() {
        String isAdult = XYPaySDK.isAdult();
        SdkManager.log("getCertificationInfo:" + isAdult);
        switch(isAdult) {
            case "0":
                SdkManager.ageState = SdkManager.eAgeSate.LessThen18;
                break;
            case "1":
                SdkManager.ageState = SdkManager.eAgeSate.Adult;
                break;
            case "2":
                SdkManager.ageState = SdkManager.eAgeSate.None;
                break;
            case "3":
                SdkManager.ageState = SdkManager.eAgeSate.GM;
                break;
            default:
                break;
        }
        SdkManager.onGetCertificationInfo();
    }

    /**
     * Uses the account-switch flow: on 1001 the new identity is stored, mIsRelogin is set and
     * logout success is reported, so the following login() finishes at once with that identity.
     * Failure and cancel are reported as login results, not logout ones.
     */
    public void logout() {
        XYPaySDK.changAccount(gameActivity, new XYLoginCallback() {
            @Override
            public void onLogin(LoginResult loginResult) {
                if (loginResult.getCode() ==  1001) {
                    mIsRelogin = true;
                    mOpenId = loginResult.getOpenUid();
                    mAccessToken = PreferenceUtils.getToken(gameActivity);
                    mIsBindPhone = loginResult.isBindPhone();
                    SdkManager.onLogoutSucc();
                }else if (loginResult.getCode() == 1000) {
                    SdkManager.log("APP_ID未在AndroidManifest.xml中配置");
                } else if(loginResult.getCode() == 1002) {
                    SdkManager.onLoginFailed();
                } else if(loginResult.getCode() == 1003) {
                    SdkManager.onLoginCancel();
                }
                SdkManager.log(loginResult.getCode() + ";" + loginResult.getMessage() + ";" + loginResult.getOpenUid());
            }
        });
    }

    public void exit() {
        XYPaySDK.logout(gameActivity, new XYLogoutCallback() {
            @Override
            public void onLogout(LogoutResult logoutResult) {
                // Only 1001 ends the game through onExitSucc; 1002 and any other code are logged
                // and the game keeps running.
                switch (logoutResult.getCode())
                {
                    case 1001:
                        SdkManager.log("退出游戏");
                        // 直接退出SDK
                        SdkManager.onExitSucc();
                        break;
                    case 1002:
                        SdkManager.log("进入论坛");
                        break;
                    default:
                        break;
                }
                SdkManager.log(logoutResult.getCode() + " : " + logoutResult.getMessage() + " : " + logoutResult.getOpenUid());
            }
        });
    }

    public void userinfo() {
        XYPaySDK.userInfo(gameActivity);
    }

    /**
     * Success is only logged; mIsBindPhone is not updated here.
     */
    public void bindphone() {
        XYPaySDK.showBindPhone(gameActivity, new XYBindPhoneCallback() {
            @Override
            public void onBindPhone(BindPhoneResult bindPhoneResult) {
                if(bindPhoneResult.isBindSuccess()) {
                    SdkManager.log(bindPhoneResult.getOpenUid() + "绑定成功");
                }
            }
        });
    }

    /**
     * Copies the game's fields into an XPayArg; APP_EXT2 is always "ex2", and OPEN_UID is read
     * from PreferenceUtils, so it is empty after the CALL_QUIT handler has cleared the uid.
     */
    public void pay(String roleId, String roleName, String itemId, String itemName,
                    String itemPrice, String serverId, String orderId, String notifyUrl, String ext) {

        XPayArg payArg = new XPayArg();
        payArg.APP_USER_ID = roleId;	        //角色ID
        payArg.APP_USER_NAME = roleName;        //角色名称
        payArg.NOTIFY_URI = notifyUrl;          //支付结果通知地址
        payArg.AMOUNT = itemPrice;		        //金额
        payArg.APP_EXT1 = ext;			        //透传字段
        payArg.APP_EXT2 = "ex2";		        //透传字段
        payArg.APP_NAME = AppUtils.getAppName(gameActivity);            //应用名称
        payArg.APP_ORDER_ID = orderId;	        //游戏方订单号
        payArg.PRODUCT_ID = itemId;	        //商品ID
        payArg.PRODUCT_NAME = itemName;	        //商品名称
        payArg.OPEN_UID = PreferenceUtils.getUid(gameActivity);            //登录后下发的open_uid
        payArg.SID = serverId;                  //服务器ID
        PreferenceUtils.getUid(gameActivity);

        XYPaySDK.pay(gameActivity, payArg, new XYPayCallback() {
            @Override
            public void onStart(PayArgsCheckResult payArgsCheckResult) {
                // Only argument-check codes are logged here; the payment's result comes to
                // onPayFinished.
                switch (payArgsCheckResult.getCode())
                {
                    case 0:
                        SdkManager.log("参数正常");
                        break;
                    case 8888:
                        SdkManager.log("未调用XYPaySDK.init()方法.");
                        break;
                    case 1000:
                        SdkManager.log("支付参数未配置");
                        break;
                    case 1001:
                        SdkManager.log("支付回调函数未配置");
                        break;
                    case 1002:
                        SdkManager.log("金额无效");
                        break;
                    case 1003:
                        SdkManager.log("app_id无效,请检查AndroidManifest.xml文件");
                        break;
                    case 1004:
                        SdkManager.log("应用名称无效");
                        break;
                    case 1005:
                        SdkManager.log("订单号无效");
                        break;
                    case 1006:
                        SdkManager.log("用户编号(角色)为空");
                        break;
                    case 1007:
                        SdkManager.log("角色名为空");
                        break;
                    case 1008:
                        SdkManager.log("通知服务器地址为空");
                        break;
                    case 1009:
                        SdkManager.log("用户open_uid为空");
                        break;
                    case 1010:
                        SdkManager.log("产品号为空");
                        break;
                    case 1011:
                        SdkManager.log("产品名称为空");
                        break;
                    case 1012:
                        SdkManager.log("未登录或APP_KEY无效");
                        break;
                }
            }

            @Override
            public void onPayFinished(int resultCode) {
                // Only success and cancel reach SdkManager; any other result code produces no
                // payment callback.
                if (resultCode == XYPaySDK.XYPay_RESULT_CODE_SUCCESS) {
                    SdkManager.onPaymentSucc();
                } else if (resultCode == XYPaySDK.XYPay_RESULT_CODE_CANCEL) {
                    SdkManager.onPaymentCancel();
                }
            }
        });
    }

    public void share(int platform, String filePath) {
        // Without WeChat installed, a not-installed result is reported at once and nothing is
        // sent.
        if(!mWxApi.isWXAppInstalled()) {
            SdkManager.onShareFinished(platform, SdkManager.eShareResult.SHARE_NOT_INSTALL_APP.getCode());
            return;
        }

        Bitmap bmp = BitmapFactory.decodeFile(filePath);
        WXImageObject imgObj = new WXImageObject(bmp);
        WXMediaMessage msg = new WXMediaMessage();
        msg.mediaObject = imgObj;

        SendMessageToWX.Req req = new SendMessageToWX.Req();
        // "img" followed by the current time in milliseconds, so two shares in the same
        // millisecond get the same transaction id.
        req.transaction = "img" + System.currentTimeMillis(); //transaction字段用于唯一标识一个请求
        req.message = msg;
        //platform为0发送给好友，否则发送到朋友圈
        req.scene = platform == 0 ?
                SendMessageToWX.Req.WXSceneSession : SendMessageToWX.Req.WXSceneTimeline;

        //调用api接口，发送数据到微信
        try {
            // A thrown exception is only logged, and this method reports no onShareFinished result
            // for it.
            mWxApi.sendReq(req);
        }catch(Exception e) {
            SdkManager.log(e.getMessage());
        }
    }

    /**
     * Calls into the activity only on a change of state, so repeated RegisterGamepad events
     * register once.
     */
    private void registerGamepad(){
        if(!mRegister) {
            SdkManager.log("registerGamepad");
            gameActivity.registerGamepad();
            mRegister = true;
        }
    }

    private void unregisterGamepad(){
        if(mRegister) {
            SdkManager.log("unregisterGamepad");
            gameActivity.unregisterGamepad();
            mRegister = false;
        }
    }

    /**
     * Unregisters only when onCreate registered the receiver; onCreate must have run, since
     * gameActivity is used here.
     */
    public void onDestroy() {
        if(mReceiver != null)
            gameActivity.unregisterReceiver(mReceiver);
    }

}
