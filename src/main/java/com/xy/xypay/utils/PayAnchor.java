package com.xy.xypay.utils;

import android.content.Context;

import com.xy.xypay.bean.XPayArg;
import com.xy.xypay.inters.XYPayCallback;

/**
 * 支付接口集合类
 */
public interface PayAnchor {
    /**
     * 支付
     */
    public void pay(Context context, XPayArg payArg, XYPayCallback callback);
}
