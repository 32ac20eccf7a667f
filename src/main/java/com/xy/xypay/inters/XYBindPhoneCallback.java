/*
 * Callback that receives a BindPhoneResult from phone-binding calls.
 */
package com.xy.xypay.inters;

import com.xy.xypay.bean.BindPhoneResult;

/**
 * 绑定手机号回调
 */
public interface XYBindPhoneCallback {

    public void onBindPhone(BindPhoneResult result);
}
