package app.pay;

import android.content.Context;

import com.dalvolin.net.ApiEvent;
import com.dalvolin.net.HostConfig;
import com.dalvolin.net.ResultListener;
import com.dalvolin.net.XYHttpUtils;
import com.dalvolin.utils.PreferenceUtils;

import java.util.HashMap;

/**
 * Requests of the pay flow to the pay host (HostConfig), each under its ApiEvent path. Every
 * request names the account by open uid and token and the game by appid and resource id.
 */
public class PayClient {

    private static PayClient instance;

    public static synchronized PayClient getInstance() {
        if (instance == null) {
            instance = new PayClient();
        }
        return instance;
    }

    /**
     * Reports a payment attempt; the answer is not read.
     */
    public void reportPayOrder(Context context, String openUid) {
        post(new ResultListener<String>() {
            @Override
            public void onSuccess(ApiEvent action, String result) {
            }
        }, context, ApiEvent.EVENT_SEND_PAYORDER, openUid, new HashMap<String, String>());
    }

    /**
     * Asks which pay channels the server enables for this amount.
     */
    public void requestUsePay(ResultListener<String> listener, Context context, String openUid, String amount) {
        HashMap<String, String> params = new HashMap<>();
        params.put("amount", amount);
        post(listener, context, ApiEvent.EVENT_USE_PAY, openUid, params);
    }

    /**
     * Asks whether the game's order has been paid.
     */
    public void checkPayResult(ResultListener<String> listener, Context context, String openUid, String orderId) {
        HashMap<String, String> params = new HashMap<>();
        params.put("order_id", orderId);
        post(listener, context, ApiEvent.EVENT_CHECK_PAY_RESULT, openUid, params);
    }

    private void post(ResultListener<String> listener, Context context, ApiEvent event, String openUid, HashMap<String, String> params) {
        params.put("uid", openUid);
        params.put("token", PreferenceUtils.getToken(context));
        params.put("appid", PreferenceUtils.getAppid(context));
        params.put("resource_id", PreferenceUtils.getResourceId(context));
        new XYHttpUtils<String>(listener, event).doPostRequest(HostConfig.getBaseUrl(), params);
    }
}
