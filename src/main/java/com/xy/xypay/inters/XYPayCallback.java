package com.xy.xypay.inters;

import com.xy.xypay.bean.PayArgsCheckResult;

/**
 * 充值回调
 */
public interface XYPayCallback {
    /**
     * 充值开始
     */
    public void onStart(PayArgsCheckResult result);

    /**
     * 充值结果
     *
     * @param resultCode 结果码
     */
    public void onPayFinished(int resultCode);
}
