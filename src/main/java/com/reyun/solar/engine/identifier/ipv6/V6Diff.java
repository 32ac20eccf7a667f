/*
 * Scans the device's network interfaces for the first IPv6 address that passes isDeviceV6Available
 * and returns it as text. It returns an empty string when no address qualifies or enumeration
 * fails. Interfaces and their addresses are visited in enumeration order, and the scan stops at
 * the first match.
 */
package com.reyun.solar.engine.identifier.ipv6;

import android.text.TextUtils;

import com.reyun.solar.engine.utils.SolarEngineLogger;

import java.net.Inet6Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.util.Enumeration;

/**
 * v6专属接口：获取设备（公网）IPv6
 */
public class V6Diff {
    public static String getDeviceV6() {
        String address = "";
        try {
            Enumeration<NetworkInterface> networkInterfaces = NetworkInterface.getNetworkInterfaces();
            if (networkInterfaces == null) {
                SolarEngineLogger.error("V6Diff","networkInterfaces is null");
                // This is thrown inside the try, so it is caught below and the method returns an
                // empty string.
                throw new Exception("networkInterfaces is null");
            }
            while (networkInterfaces.hasMoreElements()) {
                NetworkInterface networkInterface = networkInterfaces.nextElement();
                if (networkInterface == null) {
                    SolarEngineLogger.error("V6Diff","networkInterface is null");
                    continue;
                }
                Enumeration<InetAddress> inetAddresses = networkInterface.getInetAddresses();
                if (inetAddresses != null) {
                    while (inetAddresses.hasMoreElements()) {
                        InetAddress inetAddress = inetAddresses.nextElement();
                        if (inetAddress instanceof Inet6Address) {
                            String hostAddress = inetAddress.getHostAddress();
                            if (isDeviceV6Available(hostAddress)) {
                                address = hostAddress;
                                break;
                            }
                        }
                    }
                    // The inner break leaves only the address loop; this check stops the interface
                    // loop too.
                    if(!TextUtils.isEmpty(address)) {
                        break;
                    }
                } else {
                    SolarEngineLogger.error("V6Diff","inetAddresses is null for networkInterface: " + networkInterface.getName());
                }
            }
        } catch (Exception e) {
            SolarEngineLogger.error("V6Diff","getDeviceV6 exception : ", e);
        }
        return address;
    }


    /**
     * Rejects null and any address whose lowercase text starts with fe80, ::1, :: or fec0, which
     * excludes link-local, loopback and site-local forms. For example "fe80::1%wlan0" fails and
     * "2001:db8::1" passes. Because the match is on a text prefix, any address written with a
     * leading "::" fails.
     */
    public static boolean isDeviceV6Available(String hostAddress){
        try {
            if (hostAddress != null
                    &&!hostAddress.toLowerCase().startsWith("fe80")
                    &&!hostAddress.toLowerCase().startsWith("::1")
                    &&!hostAddress.toLowerCase().startsWith("::")
                    &&!hostAddress.toLowerCase().startsWith("fec0")){
                return true;
            }
            return false;
        }catch (Exception e){
            return false;
        }
    }
}
