/*
 * Two-outcome callback; XYPaySDK.pay proceeds with payment only on onSuccess.
 */
package com.xy.xypay.inters;

public interface XYRecfectCallback {

    public void onSuccess();

    public void onFail();
}
