/*
 * Validates a payment request, fetches the payment configuration from the server and launches the
 * pay center with it. The constructor adds three activity classes to FloatNoDisplayUtil's
 * no-display list. pay() saves its context, arguments and callback in static fields. These must be
 * set before check() runs, because check() reads them rather than its own parameters. pay() sends
 * the validation result to the callback's onStart before any network request, stops on a non-zero
 * code, and otherwise calls PayClient.requestUsePay. Its listener parses the JSON reply into two
 * maps and passes them, with three URL/text fields, to PayCenterLauncher.startPayCenter.
 */
package com.dalvolin.utils;

import android.content.Context;

import com.pribetra.plugin.activity.HyNotityActivity;
import com.luy.event.util.FloatNoDisplayUtil;
import com.dalvolin.net.ApiEvent;
import com.dalvolin.net.ResultListener;
import com.dalvolin.ui.PayCenterActivity;
import com.switfpass.pay.activity.QQWapPayWebView;
import com.xy.xypay.bean.PayArgsCheckResult;
import com.xy.xypay.bean.XPayArg;
import com.xy.xypay.inters.XYPayCallback;
import com.xy.xypay.utils.PayAnchor;
import com.xy.xypay.utils.XYPaySDK;

import com.ralvinex.bean.ResultBean;
import app.pay.PayClient;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 启动PayCenter所用的锚点类
 */
public class DalvoLinAnchor implements PayAnchor {
    /**
     * Overwritten on every pay() call and read later by check() and by the asynchronous listener,
     * so a newer call replaces the context an earlier, still-pending request will use.
     */
    public static Context sAppContext;
    /**
     * The response listener reads this static field, not the pay() parameter, so if pay() is
     * called again before a reply arrives, the pay center opens with the newer arguments.
     */
    public static XPayArg xPayArg;
    /**
     * check() fails with code 1001 while this is null, so pay() assigns it before validating.
     */
    public static XYPayCallback payCallback;

    /**
     * Each new instance adds the same three classes to the no-display list again.
     */
    public DalvoLinAnchor() {
        FloatNoDisplayUtil.getInstance().addNoDiaplayActivity(PayCenterActivity.class);
        FloatNoDisplayUtil.getInstance().addNoDiaplayActivity(QQWapPayWebView.class);
        FloatNoDisplayUtil.getInstance().addNoDiaplayActivity(HyNotityActivity.class);

    }

    /**
     * Returns only the first failing rule, in fixed order, or code 0 if all pass. For example,
     * with a callback set and AMOUNT "0", the result is 1002 even if every later field is empty.
     * Only the exact string "0" counts as a zero amount, so "0.00" passes this step.
     */
    private static PayArgsCheckResult check(XPayArg xPayArg) {
        PayArgsCheckResult result = new PayArgsCheckResult();
        result.setCode(0);
        result.setMessage("正常");
        if (payCallback == null) {
            result.setCode(1001);
            result.setMessage("参数错误:回调函数未配置");
        } else if (StringUtils.isEmpty(xPayArg.AMOUNT) || xPayArg.AMOUNT.equals("0")) {
            result.setCode(1002);
            result.setMessage("参数错误:金额无效");
        } else if (StringUtils.isEmpty(xPayArg.APP_NAME)) {
            result.setCode(1004);
            result.setMessage("参数错误:APP_NAME无效");
        } else if (StringUtils.isEmpty(xPayArg.APP_ORDER_ID)) {
            result.setCode(1005);
            result.setMessage("参数错误:APP_APP_ORDER_ID无效");
        } else if (StringUtils.isEmpty(xPayArg.APP_USER_ID)) {
            result.setCode(1006);
            result.setMessage("参数错误:APP_USER_ID无效");
        } else if (StringUtils.isEmpty(xPayArg.APP_USER_NAME)) {
            result.setCode(1007);
            result.setMessage("参数错误:APP_USER_NAME无效");
        } else if (StringUtils.isEmpty(xPayArg.NOTIFY_URI)) {
            result.setCode(1008);
            result.setMessage("参数错误:NOTIFY_URI无效");
        } else if (StringUtils.isEmpty(xPayArg.OPEN_UID)) {
            result.setCode(1009);
            result.setMessage("参数错误:OPEN_UID无效");
        } else if (StringUtils.isEmpty(xPayArg.PRODUCT_ID)) {
            result.setCode(1010);
            result.setMessage("参数错误:PRODUCT_ID无效");
        } else if (StringUtils.isEmpty(xPayArg.PRODUCT_NAME)) {
            result.setCode(1011);
            result.setMessage("参数错误:PRODUCT_NAME无效");
        } else if (StringUtils.isEmpty(PreferenceUtils.getResourceId(sAppContext)) || PreferenceUtils.getResourceId(sAppContext).equals("-1")) {
            result.setCode(1012);
            result.setMessage("参数错误:未登录或APP_KEY无效");
        }
        return result;
    }

    @Override
    public void pay(final Context context, final XPayArg args, XYPayCallback callback) {
        sAppContext = context;
        xPayArg = args;
        // This report runs before the init and argument checks, so it happens even when validation
        // then fails.
        PayClient.getInstance().reportPayOrder(sAppContext, DalvoLinAnchor.xPayArg.OPEN_UID);
        payCallback = callback;

        // When the SDK is not initialised, the callback gets code 8888 and argument checking is
        // skipped entirely.
        if (!XYPaySDK.isInit()) {
            PayArgsCheckResult result = new PayArgsCheckResult();
            result.setCode(8888);
            result.setMessage("未调用XYPaySDK.init()方法.");
            callback.onStart(result);
            return;
        } else {
            //参数检测
            PayArgsCheckResult result = check(xPayArg);
            // onStart is called exactly once per pay() call on both branches. A non-zero code ends
            // the call without any network request.
            callback.onStart(result);
            if (result.getCode() != 0) {
                return;
            }
        }

        // The trailing arguments pass OPEN_UID and AMOUNT from the static argument object.
        PayClient.getInstance().requestUsePay(new ResultListener<String>() {
            @Override
            public void onSuccess(ApiEvent event, final String response) {
                ResultBean resultBean = new ResultBean();
                JSONObject jsonObject;
                try {
                    jsonObject = new JSONObject(response);
                    resultBean.setRet(jsonObject.getInt("ret"));
                    resultBean.setMsg(jsonObject.get("msg").toString());
                    resultBean.setData(jsonObject.get("data"));
                    if(resultBean.getRet() == 0) {
                        jsonObject = new JSONObject(resultBean.getData().toString());
                        // Each flag is converted through toString and Integer.valueOf, so the
                        // server may send it as a JSON number or as a numeric string.
                        Integer alipay = Integer.valueOf(jsonObject.get("alipay").toString());
                        Integer weixin = Integer.valueOf(jsonObject.get("weixin").toString());
                        Integer qq = Integer.valueOf(jsonObject.get("qq").toString());
                        Integer alipay_type = Integer.valueOf(jsonObject.get("alipay_type").toString());
                        Integer weixin_type = Integer.valueOf(jsonObject.get("weixin_type").toString());
                        String PAY_URL = jsonObject.get("PAY_URL").toString();
                        String XYPAY_OFFICIAL_URL = jsonObject.get("XYPAY_OFFICIAL_URL").toString();
                        String PRIVATE = jsonObject.get("PRIVATE").toString();
                        HashMap<String,Integer> config = new HashMap<>();
                        config.put("alipay",alipay);
                        config.put("weixin",weixin);
                        config.put("qq",qq);
                        config.put("alipay_type",alipay_type);
                        config.put("weixin_type",weixin_type);
                        HashMap<String,String> mapAction = new HashMap<>();
                        mapAction.put("alipay_action",jsonObject.get("alipay_action").toString());
                        mapAction.put("weixin_action",jsonObject.get("weixin_action").toString());
                        mapAction.put("qq_action",jsonObject.get("qq_action").toString());
                        // These three keys are optional: the map gets an entry only when the
                        // server sent the key.
                        if(jsonObject.has("use_wx_header")) {
                            mapAction.put("use_wx_header", jsonObject.get("use_wx_header").toString());
                        }if(jsonObject.has("use_ali_header")) {
                            mapAction.put("use_ali_header", jsonObject.get("use_ali_header").toString());
                        }if(jsonObject.has("sdk_send")) {
                            mapAction.put("sdk_send", jsonObject.get("sdk_send").toString());
                        }
                        PayCenterLauncher.startPayCenter(sAppContext, xPayArg,config,mapAction,PAY_URL,XYPAY_OFFICIAL_URL,PRIVATE);
                    }else{
                        // On this path the payment callback gets nothing beyond the earlier
                        // onStart.
                        ToastUtils.showLongToast(sAppContext, resultBean.getMsg());
                    }

                } catch (JSONException e) {
                    // A JSONException is only printed, with no toast or callback, so the user sees
                    // no feedback.
                    e.printStackTrace();
                }


            }
        },context, DalvoLinAnchor.xPayArg.OPEN_UID,DalvoLinAnchor.xPayArg.AMOUNT);



    }


}
