package com.solmera.gundam.mgsdk;

import android.app.Application;

import com.ralvinex.utils.PreferenceUtils;
import com.solmera.stub.oaid.DeviceIdSdk;

/** Reads the device's advertising id (OAID) and keeps it with the SDK's preferences. */
public class OaidHelper {

    public static String setOaid(Application application) {
        String oaid = DeviceIdSdk.getOaid(application);
        PreferenceUtils.setOaid(application, oaid);
        return oaid;
    }
}
