package com.xy.xypay.inters;

/**
 * 游戏链接回调
 */
public interface XYGameUrlCallback {
    /**
     * 游戏链接
     *
     * @param url 游戏链接
     */
    public void onGameUrlGetDone(String url);
}
