package com.dalvolin.net;

import com.xy.xypay.utils.XYPaySDK;

public class HostConfig {
    public static String getBaseUrl() {
        boolean isHttps = XYPaySDK.isHttps;
        return "https://adapi.payment.example";
    }
}
