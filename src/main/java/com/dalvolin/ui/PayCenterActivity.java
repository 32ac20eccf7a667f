/*
 * Runs one payment screen from intent extras. onCreate reads the channel switches, channel
 * actions, XPayArg, URLs and key, then shows a button for each enabled channel. placeOrder signs
 * the sorted order fields, and sets paying once the server answers with a page to open. onResume
 * uses that flag so that only the first return after a page was opened starts checkPayResult.
 * Every result goes through finishWith, which reports a code to DalvoLinAnchor.payCallback before
 * finishing.
 */
package com.dalvolin.ui;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.dalvolin.net.ApiEvent;
import com.dalvolin.net.JsonUtils;
import com.dalvolin.net.ResultListener;
import com.dalvolin.net.XYHttpUtils;
import com.dalvolin.utils.DalvoLinAnchor;
import com.dalvolin.utils.ResourceHelper;
import com.dalvolin.utils.ToastUtils;
import com.dalvolin.utils.YpfUtils;
import com.xy.xypay.bean.XPayArg;
import com.xy.xypay.utils.XYPaySDK;

import app.codec.OrderSigner;
import app.pay.PayClient;

import java.util.HashMap;
import java.util.Map;
import java.util.TreeMap;

/**
 * The pay center: shows the channels the server enabled for this payment. A channel places the
 * order at PAY_URL under the "?action=" its *_action names, signed with the PRIVATE key, and opens
 * the payment page the answer gives. Back from that page, the order status decides the result:
 * paid is SUCCESS, unpaid FAILURE, no answer CONFIRM (the game confirms with its own server).
 * Closing the pay center first is CANCEL.
 */
public class PayCenterActivity extends Activity implements View.OnClickListener {

    /**
     * Each name is a key of the bean map, the suffix of a view id xy_pay_<name>, and the prefix of
     * a <name>_action key.
     */
    private static final String[] CHANNELS = {"alipay", "weixin", "qq"};

    private HashMap<String, Integer> bean;
    private HashMap<String, String> action;
    private XPayArg payArg;
    private String payUrl;
    private String officialUrl;
    private String privateKey;
    /**
     * True only between an order the server accepted and the next onResume.
     */
    private boolean paying;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        YpfUtils.addToStack(this);
        Intent intent = getIntent();
        bean = (HashMap<String, Integer>) intent.getSerializableExtra("bean");
        action = (HashMap<String, String>) intent.getSerializableExtra("action");
        payArg = (XPayArg) intent.getExtras().get("pay.arg");
        payUrl = intent.getStringExtra("PAY_URL");
        officialUrl = intent.getStringExtra("XYPAY_OFFICIAL_URL");
        privateKey = intent.getStringExtra("PRIVATE");

        // Layouts, ids and strings are looked up by name at run time instead of through R fields.
        setContentView(resource("layout", "xy_activity_pay_center"));
        ((TextView) findViewById(resource("id", "xy_pay_product"))).setText(
                getString(resource("string", "xy_pay_product"), payArg.PRODUCT_NAME, payArg.AMOUNT));
        for (String channel : CHANNELS) {
            View view = findViewById(resource("id", "xy_pay_" + channel));
            Integer enabled = bean.get(channel);
            // A missing or zero switch hides the channel, e.g. {"alipay":1,"qq":0} shows only
            // alipay.
            view.setVisibility(enabled != null && enabled != 0 ? View.VISIBLE : View.GONE);
            // The tag carries the channel name to onClick and placeOrder.
            view.setTag(channel);
            view.setOnClickListener(this);
        }
        View official = findViewById(resource("id", "xy_pay_official"));
        official.setVisibility(TextUtils.isEmpty(officialUrl) ? View.GONE : View.VISIBLE);
        official.setOnClickListener(this);
        findViewById(resource("id", "xy_pay_close")).setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        // Ids are looked up again on each click; any view that is neither close nor official is
        // one of the channel views.
        if (view.getId() == resource("id", "xy_pay_close")) {
            finishWith(XYPaySDK.XYPay_RESULT_CODE_CANCEL);
        } else if (view.getId() == resource("id", "xy_pay_official")) {
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(officialUrl)));
        } else {
            placeOrder((String) view.getTag());
        }
    }

    @Override
    public void onBackPressed() {
        finishWith(XYPaySDK.XYPay_RESULT_CODE_CANCEL);
    }

    /**
     * Back from the payment page: asks whether the order is paid.
     */
    @Override
    protected void onResume() {
        super.onResume();
        // Resumes with no order pending, such as the first one after onCreate, do nothing.
        if (!paying) {
            return;
        }
        // Cleared before the request, so a later resume does not check the same order again.
        paying = false;
        PayClient.getInstance().checkPayResult(new ResultListener<String>() {
            @Override
            public void onSuccess(ApiEvent event, String response) {
                String status = JsonUtils.getStringValue(JsonUtils.getStringValue(response, "data"), "status");
                // A non-zero ret gives CONFIRM; with ret 0, status "1" gives SUCCESS and any other
                // status gives FAILURE.
                if (JsonUtils.getIntValue(response, "ret") != 0) {
                    finishWith(XYPaySDK.XYPay_RESULT_CODE_CONFIRM);
                } else {
                    finishWith("1".equals(status) ? XYPaySDK.XYPay_RESULT_CODE_SUCCESS : XYPaySDK.XYPay_RESULT_CODE_FAILURE);
                }
            }
        }, this, payArg.OPEN_UID, payArg.APP_ORDER_ID);
    }

    @Override
    protected void onDestroy() {
        YpfUtils.popFromStack(this);
        super.onDestroy();
    }

    private void placeOrder(String channel) {
        ApiEvent event = null;
        // For example, {"weixin_action":"wxpay"} matches the event whose path is "/?action=wxpay".
        // If several events match, the last one found is used.
        for (ApiEvent candidate : ApiEvent.values()) {
            if (candidate.path.equals("/?action=" + action.get(channel + "_action"))) {
                event = candidate;
            }
        }
        // With no matching event no order is sent, and only a toast is shown.
        if (event == null) {
            ToastUtils.showLongToast(this, getString(resource("string", "xy_pay_channel_closed")));
            return;
        }
        // The TreeMap sorts keys, so the signed text is alphabetical, e.g.
        // "amount=...&app_ext1=...&app_ext2=...", whatever order the puts use.
        TreeMap<String, String> order = new TreeMap<>();
        order.put("order_id", payArg.APP_ORDER_ID);
        order.put("amount", payArg.AMOUNT);
        order.put("app_name", payArg.APP_NAME);
        order.put("app_user_id", payArg.APP_USER_ID);
        order.put("app_user_name", payArg.APP_USER_NAME);
        order.put("notify_uri", payArg.NOTIFY_URI);
        order.put("open_uid", payArg.OPEN_UID);
        order.put("product_id", payArg.PRODUCT_ID);
        order.put("product_name", payArg.PRODUCT_NAME);
        order.put("sid", payArg.SID);
        order.put("app_ext1", payArg.APP_EXT1);
        order.put("app_ext2", payArg.APP_EXT2);
        StringBuilder content = new StringBuilder();
        for (Map.Entry<String, String> entry : order.entrySet()) {
            content.append(content.length() == 0 ? "" : "&").append(entry.getKey()).append('=').append(entry.getValue());
        }
        // The sign is added after the text is built, so it is not part of what it signs.
        order.put("sign", OrderSigner.signSha1WithRsa(content.toString(), privateKey));
        new XYHttpUtils<String>(new ResultListener<String>() {
            @Override
            public void onSuccess(ApiEvent event, String response) {
                if (JsonUtils.getIntValue(response, "ret") != 0) {
                    ToastUtils.showLongToast(PayCenterActivity.this, JsonUtils.getStringValue(response, "msg"));
                    return;
                }
                // Set before the payment page opens, so returning from it makes onResume check the
                // order.
                paying = true;
                String page = JsonUtils.getStringValue(JsonUtils.getStringValue(response, "data"), "url");
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(page)));
            }
        }, event).doGetRequest(payUrl, new HashMap<>(order));
    }

    private void finishWith(int resultCode) {
        // The result code is reported before finish, so the game hears it while this activity is
        // still closing.
        DalvoLinAnchor.payCallback.onPayFinished(resultCode);
        finish();
    }

    private int resource(String type, String name) {
        return ResourceHelper.getResourceId(this, type, name);
    }
}
