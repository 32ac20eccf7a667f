/*
 * Receives WeChat OpenSDK callbacks. onCreate and onNewIntent pass the launching intent to
 * IWXAPI.handleIntent, which calls back onReq or onResp on this activity. onResp turns the
 * response error code into a share result for SdkManager.onShareFinished, and both callbacks then
 * close the activity. The nested handler reads a JSON login result carried in a message and starts
 * MainActivity with its token fields as extras.
 */
package com.solmera.gundam.mg;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.solmera.gundam.Constants;
import com.solmera.sdk.SdkManager;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import java.lang.ref.WeakReference;

import org.json.JSONException;
import org.json.JSONObject;

public class BaseWXEntryActivity extends Activity implements IWXAPIEventHandler {

    private IWXAPI mWxApi;

    private WxLoginHandler handler;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The false argument turns off the SDK's signature check for this app id.
        mWxApi = WXAPIFactory.createWXAPI(this, Constants.WX_APP_ID, false);
        handler = new WxLoginHandler(this);
        // handleIntent calls onReq or onResp synchronously; if it throws, the error is only logged
        // and nothing calls finish.
        try {
            Intent intent = getIntent();
            intent.getExtras();
            mWxApi.handleIntent(intent, this);
        } catch (Exception e) {
            SdkManager.log(e.getMessage());
            e.printStackTrace();
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // A reused instance receives the new intent here, and setIntent keeps getIntent in step
        // with it before dispatching.
        setIntent(intent);
        mWxApi.handleIntent(intent, this);
    }

    @Override
    public void onReq(BaseReq baseReq) {
        // Incoming requests are not handled; the activity simply closes.
        finish();
    }

    @Override
    public void onResp(BaseResp baseResp) {
        SdkManager.log("Wx Share Resp:" + baseResp.errCode);
        // A cancel maps to SHARE_CANCEL and success to SHARE_SUCCESS; any other code, such as an
        // auth denial, maps to SHARE_ERROR, and the first argument is always 0.
        switch (baseResp.errCode) {
            case BaseResp.ErrCode.ERR_USER_CANCEL:
                SdkManager.onShareFinished(0, SdkManager.eShareResult.SHARE_CANCEL.getCode());
                break;
            case BaseResp.ErrCode.ERR_OK:
                SdkManager.onShareFinished(0, SdkManager.eShareResult.SHARE_SUCCESS.getCode());
                break;
            default:
                SdkManager.onShareFinished(0, SdkManager.eShareResult.SHARE_ERROR.getCode());
                break;
        }
        // Closes the activity whatever the outcome, after the result has been reported.
        finish();
    }

    /**
     * Holds the activity weakly, so a queued message does not keep it from being garbage
     * collected.
     */
    private static class WxLoginHandler extends Handler {

        private final WeakReference<BaseWXEntryActivity> wxEntryActivityWeakReference;

        public WxLoginHandler(BaseWXEntryActivity activity) {
            wxEntryActivityWeakReference = new WeakReference<>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            // A message with what 0 is ignored; what 1 carries the login JSON as a string under
            // the bundle key "result".
            switch (msg.what) {
                case 0:
                    break;
                case 1:
                    Bundle bundle = msg.getData();
                    try {
                        // All four fields (openid, access_token, refresh_token and scope) must be
                        // present, otherwise getString throws and the message is only logged.
                        JSONObject jsonObject = new JSONObject(bundle.getString("result"));
                        String openId = jsonObject.getString("openid");
                        String accessToken = jsonObject.getString("access_token");
                        String refreshToken = jsonObject.getString("refresh_token");
                        String scope = jsonObject.getString("scope");
                        // Pass the WeChat login result on to MainActivity
                        Intent intent = new Intent(wxEntryActivityWeakReference.get(), MainActivity.class);
                        intent.putExtra("openId", openId);
                        intent.putExtra("accessToken", accessToken);
                        intent.putExtra("refreshToken", refreshToken);
                        intent.putExtra("scope", scope);
                        wxEntryActivityWeakReference.get().startActivity(intent);
                    } catch (JSONException e) {
                        SdkManager.log(e.getMessage());
                    }
                    break;
                default:
                    break;
            }
        }
    }
}
