package com.xy.xypay.inters;

/**
 * 登陆结束回调
 */
public interface XYLoginResumeCallback {
    /**
     * 登陆结束回调
     */
    public void onLoginResumeCb();
}
