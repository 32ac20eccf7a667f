package com.xy.xypay.inters;

import com.xy.xypay.bean.LoginResult;

/**
 * 登陆回调
 */
public interface XYLoginCallback {
    /**
     * 登陆回调
     *
     * @param result 登陆结果
     */
    public void onLogin(LoginResult result);
}
