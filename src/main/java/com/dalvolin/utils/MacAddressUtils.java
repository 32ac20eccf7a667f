/*
 * Produces a Wi-Fi hardware address string for the device, choosing the source by API level. Below
 * N it reads the sysfs file for wlan0; from N on it searches the NetworkInterface list for wlan0
 * and formats its bytes. Read failures fall back to DEFAULT_MAC_ADDRESS, and getMacAddress simply
 * delegates to getMacAddressByVersion. Separate helpers query WifiManager connection info and the
 * TelephonyManager device id.
 */
package com.dalvolin.utils;

import android.content.Context;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.net.NetworkInterface;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

public class MacAddressUtils {

    /**
     * Falls back to the default address if the file cannot be read.
     */
    private static String readWlanAddressFile() {
        String address = DEFAULT_MAC_ADDRESS;
        // try-with-resources closes the reader on every path; only the first line is returned, and
        // readLine gives null for an empty file.
        try (BufferedReader reader = new BufferedReader(new FileReader(new File("/sys/class/net/wlan0/address")))) {
            address = reader.readLine();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return address;
    }

    /**
     * Returned by the readers whenever no address can be obtained.
     */
    private static String DEFAULT_MAC_ADDRESS = "02:00:00:00:00:00";   // unknown macaddress

    public static String getMacAddress(Context context) {
        return getMacAddressByVersion(context);
    }

    private static String readInterfaceMacAddress() {

        try {
            List<NetworkInterface> interfaces = Collections.list(NetworkInterface.getNetworkInterfaces());
            byte[] hardwareAddress = null;
            for (NetworkInterface networkInterface : interfaces) {
                // The name is matched ignoring case, and other interfaces are skipped; if no
                // interface matches, the default address is returned.
                if (networkInterface.getName().equalsIgnoreCase("wlan0")) {

                    hardwareAddress = networkInterface.getHardwareAddress();
                    // A null hardware address returns "" and not the default value.
                    if (hardwareAddress == null) {
                        return "";
                    }
                    StringBuilder addressBuilder = new StringBuilder();
                    for (byte data : hardwareAddress) {
                        // Each byte becomes two uppercase hex digits and a colon; bytes 0x0A and
                        // 0xFF give "0A:FF:" before the trailing colon is removed.
                        addressBuilder.append(String.format("%02X:", data));
                    }

                    // This guards against an empty array, where there is no trailing colon to
                    // delete.
                    if (addressBuilder.length() > 0) {
                        addressBuilder.deleteCharAt(addressBuilder.length() - 1);
                    }
                    return addressBuilder.toString();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return DEFAULT_MAC_ADDRESS;
    }

    /**
     * Below API level N the sysfs file is read; from N on the network interface is used.
     */
    public static String getMacAddressByVersion(Context context) {
        int sdkVersionCode = Build.VERSION.SDK_INT;
        String macAddress = "";
        if (sdkVersionCode < Build.VERSION_CODES.N) {
            macAddress = readWlanAddressFile();
        } else if (sdkVersionCode >= Build.VERSION_CODES.N) {
            macAddress = readInterfaceMacAddress();
        } else {
            macAddress = DEFAULT_MAC_ADDRESS;
        }
        return macAddress;
    }

    private static String getWifiMacAddress(Context context) {
        WifiManager wifiMng;
        String disMac;
        disMac = DEFAULT_MAC_ADDRESS;
        if (context != null) {
            wifiMng = (WifiManager) context.getApplicationContext().getSystemService(
                    Context.WIFI_SERVICE);
            if (wifiMng != null) {
                WifiInfo wInfo = null;
                try {
                    wInfo = wifiMng.getConnectionInfo();
                } catch (Exception e) {
                }
                // Returns null here, not the default, when connection info is unavailable or the
                // call threw.
                if (wInfo == null) {
                    return null;
                }
                disMac = wInfo.getMacAddress();
                // A fixed locale keeps the case conversion independent of the device language.
                if (!TextUtils.isEmpty(disMac)) {
                    disMac = disMac.toUpperCase(Locale.ENGLISH);
                }
            }
        }
        return disMac;
    }


    /* permissions needed: android.permission.READ_PHONE_STATE */
    public static String getDeviceId2(Context context) {
        return ((TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE)).getDeviceId();
    }
}
