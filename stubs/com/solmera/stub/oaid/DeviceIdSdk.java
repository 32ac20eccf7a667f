package com.solmera.stub.oaid;

import android.content.Context;

/**
 * Stand-in for the device-id (OAID) SDK and the phone maker's id service behind it, which are not
 * here: it answers the device's advertising id, which this stand-in device does not have ("")
 * unless a test gives it one.
 */
public class DeviceIdSdk {
    public static String deviceOaid = "";

    public static String getOaid(Context context) {
        return deviceOaid;
    }
}
