/*
 * Chooses the HTTPS or HTTP form of one fixed host from XYPaySDK.isHttps.
 */
package com.dalvolin.net;

import com.xy.xypay.utils.XYPaySDK;

public class HostConfig {
    public static String getBaseUrl() {
        return XYPaySDK.isHttps ? "https://adapi.payment.example" : "http://adapi.payment.example";
    }
}
