package com.bytedance.ads.convert.config;

/** Stand-in for the ByteDance conversion SDK's configuration (see BDConvert). */
public class BDConvertConfig {
    public boolean enableLog;

    public void setEnableLog(boolean enableLog) {
        this.enableLog = enableLog;
    }
}
