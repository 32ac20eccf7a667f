package com.xy.xypay.inters;

import com.xy.xypay.bean.LogoutResult;

/**
 * 登出回调
 */
public interface XYLogoutCallback {
    /**
     * 登出回调
     *
     * @param result 登出结果
     */
    public void onLogout(LogoutResult result);
}
